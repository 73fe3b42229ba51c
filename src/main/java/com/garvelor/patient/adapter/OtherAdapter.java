/*
 * Binds DoctorBean entries to other_item rows as a BaseDoctorAdapter, overriding the list
 * accessors so the base type reads and replaces this class's own list. Each row shows a status
 * badge, text and phone prices, hospital details, a rating and a head image. The head image is
 * loaded through bitmapUtils, a field this class uses but doesn't declare, so it is inherited from
 * BaseDoctorAdapter and must be non-null before rows are drawn.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class OtherAdapter extends BaseDoctorAdapter {

	LayoutInflater inflater;

	/**
	 * Starts empty, so getCount returns 0 until setArrayList supplies entries.
	 */
	private ArrayList<DoctorBean> arrayList = new ArrayList<DoctorBean>();

	@Override
	public ArrayList<DoctorBean> getArrayList() {
		return arrayList;
	}

	@Override
	public void setArrayList(ArrayList<DoctorBean> arrayList) {
		this.arrayList = arrayList;
	}

	
	private Context mContext;

	public OtherAdapter(Context context) {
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
		// Views are looked up only on first inflation; recycled rows reuse the Holder stored as
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.other_item, null,
					false);

			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);

			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			
			holder.t_type = (TextView) convertView.findViewById(R.id.t_type);
			holder.t_im_price = (TextView) convertView
					.findViewById(R.id.t_im_price);
			holder.t_call_price = (TextView) convertView
					.findViewById(R.id.t_call_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the exact string "1" gives the "空闲" label on colour kx; null, empty or any other
		// value gives "忙碌" on colour ml.
		String online=arrayList.get(position).getOnline();
		if(!StringUtil.isStringEmpty(online)&&online.equals("1")){
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		}else{
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));
		}
		
		holder.name.setText(arrayList.get(position).getFullname());

		// Prices are concatenated exactly as the bean returns them, e.g. a text price of 20 shows
		// "20元/次" and a phone price of 2 shows "2元/分钟".
		holder.t_im_price.setText(arrayList.get(position).getTextConsultPrice()
				+ "元/次");

		holder.t_call_price.setText(arrayList.get(position)
				.getTelephoneConsultPrice() + "元/分钟");

		holder.info2.setText(arrayList.get(position).getExpert());
		
		holder.infoh.setText(arrayList.get(position).getHospitalName());

		holder.info.setText(arrayList.get(position).getHospitalDeptName()
				+ "    " + arrayList.get(position).getProfessionalName());

		// The rating defaults to 5 (shown as "5.0分") when the service level is empty; otherwise
		// the parsed value feeds both the text and the rating view.
		float level = 5;

		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel())) {
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		}

		// Gender "0" picks the mdoctor120 placeholder and any other value picks wdoctor120; a null
		// gender throws at equals.
		if (arrayList.get(position).getGender().equals("0")) {
			bitmapUtils.displaySmall(holder.head,
					arrayList.get(position).getHeadPortrait(),
					R.drawable.mdoctor120);
		} else {
			bitmapUtils.displaySmall(holder.head,
					arrayList.get(position).getHeadPortrait(),
					R.drawable.wdoctor120);
		}
		
		holder.ratingText.setText(level + "分");
		holder.ratingView.setLevel(level);

		return convertView;
	}

	class Holder {
		TextView t_type;
		TextView name;
		RoundImageView head;
		TextView info;
		TextView info2;
		TextView infoh;
		RatingView ratingView;
		TextView ratingText;
		TextView t_im_price;
		TextView t_call_price;
	}
}
