/*
 * Shows doctors in rows of the ask_item layout: name, hospital, department, expert text, a rating,
 * an idle or busy badge, and the text and phone consultation prices. Clicks on the two price
 * blocks report the row position to the itemCallBack inherited from BaseDoctorAdapter, with type 1
 * for text and 2 for phone. Avatars load through the inherited bitmapUtils, so both must be set
 * before rows are drawn or clicked.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class AskAdapter extends BaseDoctorAdapter {
	private Context mContext;
	LayoutInflater inflater;
	/**
	 * This private list hides the public arrayList of BaseDoctorAdapter. The getter and setter
	 * here override the base ones, so the base list stays empty when data is set through this
	 * class.
	 */
	private ArrayList<DoctorBean> arrayList = new ArrayList<DoctorBean>();
	public AskAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public ArrayList<DoctorBean> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<DoctorBean> arrayList) {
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
			convertView = inflater.inflate(R.layout.ask_item, null, false);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView)convertView.findViewById(R.id.ratingView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			holder.t_type = (TextView) convertView.findViewById(R.id.t_type);
			holder.t_im_price = (TextView) convertView.findViewById(R.id.t_im_price);
			holder.t_call_price = (TextView) convertView.findViewById(R.id.t_call_price);
			holder.layout_im = (LinearLayout) convertView.findViewById(R.id.layout_im);
			holder.layout_call = (LinearLayout) convertView.findViewById(R.id.layout_call);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// 在线和忙碌
		String online = arrayList.get(position).getOnline();
		// Only the exact value "1" counts as idle; null, empty or any other value shows the busy
		// badge and its colour.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		}else{
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));
		}
		
		// Listeners are attached again on every bind, so a recycled row reports its current
		// position and not the one it was created for.
		holder.layout_im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemCallBack.callBack(1, position);
			}
		});
		
		holder.layout_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemCallBack.callBack(2, position);
			}
		});
		
		holder.name.setText(arrayList.get(position).getFullname());
		// A negative price hides the block: "-1" hides it, while "0" shows "0元/次". The price
		// string must parse as a float, or Float.valueOf throws.
		if (Float.valueOf(arrayList.get(position).getTextConsultPrice()) < 0) {
			holder.layout_im.setVisibility(View.GONE);
		}else{
			holder.layout_im.setVisibility(View.VISIBLE);
			holder.t_im_price.setText(arrayList.get(position).getTextConsultPrice() + "元/次");
		}
		
		if (Float.valueOf(arrayList.get(position).getTelephoneConsultPrice()) < 0) {
			holder.layout_call.setVisibility(View.GONE);
		}else{
			holder.layout_call.setVisibility(View.VISIBLE);
			holder.t_call_price.setText(arrayList.get(position).getTelephoneConsultPrice() + "元/分钟");
		}
		
		holder.info2.setText(arrayList.get(position).getExpert());
		holder.infoh.setText(arrayList.get(position).getHospitalName());
		holder.info.setText(arrayList.get(position).getHospitalDeptName()+"    "+arrayList.get(position).getProfessionalName());
		// The rating defaults to 5 when serviceLevel is empty. String.valueOf on a float gives
		// "5.0", so the label reads "5.0分"; a value of "4.5" reads "4.5分".
		float level = 5;
		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel())) {
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		}
		// Gender "0" picks the mdoctor120 placeholder and any other value picks wdoctor120; gender
		// must not be null here.
		if (arrayList.get(position).getGender().equals("0")) {
			bitmapUtils.displaySmall(holder.head, arrayList.get(position)
                    .getHeadPortrait(),R.drawable.mdoctor120);
		}else{
			bitmapUtils.displaySmall(holder.head, arrayList.get(position)
                    .getHeadPortrait(),R.drawable.wdoctor120);
		}
		holder.ratingText.setText(String.valueOf(level)+"分");
		holder.ratingView.setLevel(level);
		return convertView;
	}
	
	
	class Holder{
		RoundImageView head;
		TextView name,info,info2,infoh;
		RatingView ratingView;
		TextView t_type,t_im_price,t_call_price,ratingText;
		LinearLayout layout_im,layout_call;
	}

}
