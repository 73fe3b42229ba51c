/*
 * Shows past service orders in rows of the now_service_item layout. Each row has the doctor's
 * name, hospital, department, rating and avatar, plus the pay amount, pay time, service type, pay
 * type and a coloured state label. Some order type codes change the row: either the pay time is
 * swapped for an appointment time and the type and pay type are hidden, or the pay type is
 * replaced by the booked phone minutes. Avatars come from bitmapUtils, which must be set before
 * rows are drawn.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.OrderItem;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class HistoryServiceAdapter extends BaseAdapter {
	private Context mContext;
	LayoutInflater inflater;
	private ArrayList<OrderItem> arrayList = new ArrayList<OrderItem>();
	ImageManage bitmapUtils;
	
	public HistoryServiceAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
 
	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}


	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}
	

	public ArrayList<OrderItem> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<OrderItem> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.now_service_item, null, false);
			holder = new Holder();
			holder.t_time = (TextView) convertView.findViewById(R.id.t_time);
			holder.t_typename = (TextView) convertView.findViewById(R.id.t_typename);
			holder.t_paytype = (TextView) convertView.findViewById(R.id.t_paytype);
			holder.t_state = (TextView) convertView.findViewById(R.id.t_state);
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView)convertView.findViewById(R.id.ratingView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.t_type = (TextView) convertView.findViewById(R.id.t_type);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The amount shows only for a non-empty value above zero: "30" shows "30元", while "0",
		// "-5" or an empty value leave it blank. Clearing the text explicitly stops a recycled row
		// from keeping its old amount.
		if (!StringUtil.isStringEmpty(arrayList.get(position).getPayAmount())) {
			if (Float.valueOf(arrayList.get(position).getPayAmount()) > 0) {
				holder.t_type.setText(arrayList.get(position).getPayAmount() + "元");
			}else{
				holder.t_type.setText("");
			}
		}else{
			holder.t_type.setText("");
		}
		holder.name.setText(arrayList.get(position).getFullname());
		holder.info.setText(arrayList.get(position).getHospitalDeptName()+"    "+arrayList.get(position).getProfessionalName());
		holder.infoh.setText(arrayList.get(position).getHospitalName());
		// The rating defaults to 5, shown as "5.0分", when serviceLevel is empty; otherwise
		// serviceLevel must parse as a float.
		float level = 5;
		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel())) {
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		}
		
		// Gender "0" picks the mdoctor120 placeholder and any other value picks wdoctor120; gender
		// must not be null.
		if (arrayList.get(position).getGender().equals("0")) {
			bitmapUtils.displaySmall(holder.head, arrayList.get(position)
                    .getHeadPortrait(),R.drawable.mdoctor120);
		}else{
			bitmapUtils.displaySmall(holder.head, arrayList.get(position)
                    .getHeadPortrait(),R.drawable.wdoctor120);
		}
		holder.t_time.setText(arrayList.get(position).getPayTime());
		holder.t_typename.setText(arrayList.get(position).getTypeName());
		holder.t_paytype.setText((arrayList.get(position).getPayTypeName()));
		holder.t_state.setText(arrayList.get(position).getStateName());
		// The colour follows the state text: "已预约" uses light blue, "咨询中" uses light orange, and
		// every other state uses bg_red_unselect. The state name must not be null.
		if (arrayList.get(position).getStateName().equals("已预约")) {
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.holo_blue_light));
		}else if (arrayList.get(position).getStateName().equals("咨询中")) {
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.holo_orange_light));
		}else{
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.bg_red_unselect));
		}
		holder.ratingText.setText(String.valueOf(level)+"分");
		holder.ratingView.setLevel(level);
		// Types "6" and "9" overwrite the pay time set above with the appointment time and hide
		// the type and pay type. The else branch makes them visible again, because a recycled row
		// may have hidden them.
		if (arrayList.get(position).getType().equals("6") || arrayList.get(position).getType().equals("9")) {
			holder.t_time.setText("预约时间：" + arrayList.get(position).getAppointDateTime());
			holder.t_typename.setVisibility(View.GONE);
			holder.t_paytype.setVisibility(View.GONE);
		}else{
			holder.t_typename.setVisibility(View.VISIBLE);
			holder.t_paytype.setVisibility(View.VISIBLE);
		}
		 
		// Types "2" and "8" replace the pay type name set above with the booked minutes; for
		// example, 10 gives "预定10分钟". These types fall in the visible branch above, so this text
		// is shown.
		if (arrayList.get(position).getType().equals("2") || arrayList.get(position).getType().equals("8")) {
			holder.t_paytype.setText("预定" + arrayList.get(position).getExpectTelephoneMinute() + "分钟");
		}
		holder.info2.setText(arrayList.get(position).getExpert());
		return convertView;
	}
	
	class Holder{
		RoundImageView head;
		TextView t_time,t_typename,t_paytype,
		t_state,name,info,info2,infoh;
		RatingView ratingView;
		TextView t_type,ratingText;
	}

}
