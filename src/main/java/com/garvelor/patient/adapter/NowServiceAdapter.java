/*
 * Binds a list of OrderItem entries to history_service_item rows, one row per entry, with the
 * count taken straight from the list. Owners replace the list through setArrayList and must set an
 * ImageManage through setBitmapUtils before rows draw, since getView loads every head image
 * through it. Each bind rewrites every text, the state colour and the visibility of two labels, so
 * recycled rows carry nothing over. The order type then decides whether the row shows an
 * appointment time or pay details.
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

public class NowServiceAdapter extends BaseAdapter {

	LayoutInflater inflater;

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

	ImageManage bitmapUtils;
	/**
	 * Starts empty, so the list shows no rows until setArrayList supplies entries.
	 */
	private ArrayList<OrderItem> arrayList = new ArrayList<OrderItem>();

	private Context mContext;

	public NowServiceAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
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
		// Views are looked up only when a row is first inflated; the Holder kept as the tag serves
		// recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_service_item, null,
					false);

			holder = new Holder();
			
			holder.t_time=(TextView) convertView.findViewById(R.id.t_time);
			holder.t_typename=(TextView) convertView.findViewById(R.id.t_typename);
			holder.t_paytype=(TextView) convertView.findViewById(R.id.t_paytype);
			holder.t_state=(TextView) convertView.findViewById(R.id.t_state);
			
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			
			holder.head=(RoundImageView)convertView.findViewById(R.id.head);

			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			
			holder.t_type=(TextView) convertView.findViewById(R.id.t_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// An empty amount or one that parses to zero or less leaves t_type blank; a positive one
		// shows with a suffix, e.g. "35.5" gives "35.5元". A non-numeric amount throws
		// NumberFormatException.
		if(!StringUtil.isStringEmpty(arrayList.get(position).getPayAmount())){
			if(Float.valueOf(arrayList.get(position).getPayAmount())>0){
				holder.t_type.setText(arrayList.get(position).getPayAmount()+"元");	
			}else{
				holder.t_type.setText("");
			}
			
		}else{
			holder.t_type.setText("");
		}
		
		holder.name.setText(arrayList.get(position).getFullname());
		
		holder.info.setText(arrayList.get(position).getHospitalDeptName()+ "    "+ arrayList.get(position).getProfessionalName());
		
		
		holder.infoh.setText(arrayList.get(position).getHospitalName());

		// The rating defaults to 5 (shown as "5.0分") when the service level is empty; otherwise
		// the parsed value is used.
		float level = 5;

		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel())) {
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		}
		
		// Gender "0" picks the mdoctor120 placeholder and any other value picks wdoctor120; equals
		// is called on the gender, so it must not be null.
		if (arrayList.get(position).getGender().equals("0")) {
			bitmapUtils.displaySmall(holder.head,
					arrayList.get(position).getHeadPortrait(),
					R.drawable.mdoctor120);
		} else {
			bitmapUtils.displaySmall(holder.head,
					arrayList.get(position).getHeadPortrait(),
					R.drawable.wdoctor120);
		}
		
		// Pay time, type name and pay type name are set first because the type checks below may
		// replace t_time and t_paytype.
		holder.t_time.setText(arrayList.get(position).getPayTime());
		holder.t_typename.setText(arrayList.get(position).getTypeName());
		holder.t_paytype.setText(arrayList.get(position).getPayTypeName());
		holder.t_state.setText(arrayList.get(position).getStateName());
		// The colour follows exact state-name matches: "已预约" gives holo_blue_light, "咨询中" gives
		// holo_orange_light and any other name gives bg_red_unselect; a null state name throws at
		// equals.
		if(arrayList.get(position).getStateName().equals("已预约")){
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.holo_blue_light));
		}else if(arrayList.get(position).getStateName().equals("咨询中")){
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.holo_orange_light));
		}else{
			holder.t_state.setTextColor(mContext.getResources().getColor(R.color.bg_red_unselect));
		}
		
		holder.ratingText.setText(level + "分");
		holder.ratingView.setLevel(level);
		
		//如果是预约
		if(arrayList.get(position).getType().equals("6") || arrayList.get(position).getType().equals("9")){
			// Types "6" and "9" replace the pay time with the appointment time and hide the type
			// and pay-type labels. The else branch shows them again so a recycled appointment row
			// doesn't leave them hidden.
			holder.t_time.setText("预约时间："+arrayList.get(position).getAppointDateTime());
			holder.t_typename.setVisibility(View.GONE);
			holder.t_paytype.setVisibility(View.GONE);
		}else{
			holder.t_typename.setVisibility(View.VISIBLE);
			holder.t_paytype.setVisibility(View.VISIBLE);
		}
		// Types "2" and "8" overwrite the pay-type text set above with the booked minutes, e.g. 15
		// gives "预定15分钟". These types take the visible branch, so the label shows.
		if(arrayList.get(position).getType().equals("2")||arrayList.get(position).getType().equals("8")){
			holder.t_paytype.setText("预定"+arrayList.get(position).getExpectTelephoneMinute()+ "分钟");
		}
		
		holder.info2.setText(arrayList.get(position).getExpert());
		
		return convertView;
	}

	/**
	 * Caches one row's views so getView binds without repeated lookups.
	 */
	class Holder {
		TextView t_time;
		TextView t_typename;
		TextView t_state;
		TextView t_paytype;
		
		TextView t_type;
		
		TextView name;
		RoundImageView head;
		TextView info;
		TextView info2;
		TextView infoh;
		RatingView ratingView;
		TextView ratingText;
	}
}
