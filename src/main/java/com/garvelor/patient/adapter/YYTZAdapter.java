/*
 * Binds YYTzItem records to rows built from the yytz_item layout. Each row shows the doctor name,
 * hospital, department and title, appointment time, purpose, address, message, a state label and a
 * round head image. getView reuses recycled rows through the Holder tag and fills every field from
 * the item. It maps the state code through gettext and loads the portrait through the ImageManage
 * given to setBitmapUtils. getView uses bitmapUtils on every bind, so setBitmapUtils has to be
 * called before the list first draws.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.YYTzItem;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class YYTZAdapter extends BaseAdapter {
	public  ArrayList<YYTzItem> arrayList=new ArrayList<YYTzItem>();
	ImageManage bitmapUtils;
	LayoutInflater inflater;
	
	private Context mContext;
	public YYTZAdapter(Context mContext) {
		this.mContext=mContext;
		
		inflater = LayoutInflater.from(mContext);
		
	}
	
	
	
	
	
	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}






	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}






	public ItemCallBack getItemCallBack() {
		return itemCallBack;
	}






	public void setItemCallBack(ItemCallBack itemCallBack) {
		this.itemCallBack = itemCallBack;
	}






	public ArrayList<YYTzItem> getArrayList() {
		return arrayList;
	}






	public void setArrayList(ArrayList<YYTzItem> arrayList) {
		this.arrayList = arrayList;
	}






	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public interface ItemCallBack{
		public void callBack(final int position);
		
	}
	
	public  ItemCallBack itemCallBack;
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder holder;
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.yytz_item, null, false);
			
			holder = new Holder();
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.t_hosname = (TextView) convertView.findViewById(R.id.hosname);
			
			
					
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.yytime = (TextView) convertView.findViewById(R.id.yytime);
			holder.mudi = (TextView) convertView.findViewById(R.id.mudi);
			holder.address  = (TextView) convertView.findViewById(R.id.address);

			holder.detail  = (TextView) convertView.findViewById(R.id.detail);
			
			holder.t_type  = (TextView) convertView.findViewById(R.id.t_type);
					
			


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every bound field is overwritten on each call, which stops a recycled row from showing
		// the previous appointment's data.
		YYTzItem tzItem=arrayList.get(position);
		
		holder.name.setText(tzItem.getDoctorName());
		
		holder.info2.setText("擅长领域："+tzItem.getExpert());
		holder.t_hosname.setText(tzItem.getHospitalName());
		// Department and professional title share one view, separated by four spaces; the next
		// line joins date and timespan with a single space.
		holder.info.setText(tzItem.getHospitalDeptName()+"    "+tzItem.getProfessionalName());
		holder.yytime.setText(tzItem.getNewAppointmentDateStr()+" "+tzItem.getTimespan());
		holder.mudi.setText(tzItem.getPurpose());
		holder.address.setText(tzItem.getNewAddress());
		holder.detail.setText(tzItem.getMessage());
		
		holder. t_type.setText(gettext(tzItem.getState()));
		
		
		
		// Called on every bind, recycled rows included, with the current item's portrait, so the
		// head view follows the item it now shows.
		bitmapUtils.displaySmall(holder.head, tzItem.getHeadPortrait());

		return convertView;
	}

	/**
	 * Maps the state code to a label: "0" in progress, "1" ended, "2" confirming, "3" refunded. An
	 * empty code or any other value, such as "5", falls through to the in-progress label, so "0"
	 * and unknown codes look the same on screen.
	 */
	private CharSequence gettext(String string) {
		
		// Only codes that StringUtil does not report as empty reach the equals comparisons.
		if(!StringUtil.isStringEmpty(string)){
			if(string.equals("0")){
				return "进行中";
			}else if(string.equals("1")){
				return "已结束";
			}else if(string.equals("2")){
				return "确认中";
			}else if(string.equals("3")){
				return "已退款";
			}		
		}
		
		
		return "进行中";
	}

	class Holder {
		RoundImageView head;
		TextView info;
		TextView info2;
		TextView name;
		TextView yytime;
		TextView mudi;
		TextView address;
		TextView detail;
		TextView t_type;
		TextView  t_hosname;

	}

}
