/*
 * Lists bookable doctors in rows built from the yydoctor_item layout. It reads arrayList,
 * bitmapUtils and itemCallBack without declaring them, so they come from BaseDoctorAdapter.
 * getView reuses rows through the Holder tag, then sets the online badge, profile texts, per-visit
 * price, rating and a gender-based placeholder portrait. It also wires the booking area's click to
 * the callback, so the image helper must be set before rows are bound and the callback before any
 * click.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

public class YYdoctorAdapter extends BaseDoctorAdapter {
	
	LayoutInflater inflater;
	
	private Context mContext;
	public YYdoctorAdapter(Context mContext) {
		this.mContext=mContext;
		inflater = LayoutInflater.from(mContext);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder holder;
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.yydoctor_item, null, false);
			
			holder = new Holder();
			
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			      	
					
			
			holder.layout_yy = (LinearLayout) convertView.findViewById(R.id.layout_yy);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.head = (RoundImageView) convertView.findViewById(R.id.head);
			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			holder.t_type= (TextView)convertView.findViewById(R.id.t_type);
			holder.t_yy_price=(TextView)convertView.findViewById(R.id.t_yy_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the exact value "1" counts as online; an empty or any other value shows the busy
		// label on the ml colour. Both branches set text and background, so a recycled row never
		// keeps a stale badge.
		String online= arrayList.get(position).getOnline();
		
		if(!StringUtil.isStringEmpty(online)&&online.equals("1")){
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		}
		else {
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));
			
		}
				
		
				
				
		holder.name.setText(arrayList.get(position).getFullname());
		holder.info2.setText(arrayList.get(position).getExpert());
		holder.infoh.setText(arrayList.get(position).getHospitalName());
		holder.info.setText(arrayList.get(position).getHospitalDeptName()+"    "+arrayList.get(position).getProfessionalName());
		// Appends a per-visit unit to the raw price, so "50" becomes "50元/次".
		holder.t_yy_price.setText(arrayList.get(position).getAppointmentPlusPrice()+"元/次");
			
		// The rating defaults to 5 when the service level is empty; otherwise it is parsed, so
		// "4.5" gives 4.5. A non-numeric string makes Float.valueOf throw NumberFormatException.
		float level=5;
		if(!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel())){
			level=Float.valueOf(arrayList.get(position).getServiceLevel());
		}
		
		// Gender "0" picks the mdoctor120 placeholder and any other value picks wdoctor120; a null
		// gender throws because equals is called on it.
		if(arrayList.get(position).getGender().equals("0")){//男
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(),R.drawable.mdoctor120);
			
		}
		else{
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(),R. drawable.wdoctor120);
		}
		
		// Float concatenation always shows a decimal, so the default renders as "5.0分".
		holder.ratingText.setText(level+"分");
		holder.ratingView.setLevel(level);
		// A new listener is installed on every bind so a recycled row reports the position it
		// currently shows. On click it passes the fixed code 3 and that position, and it reads
		// itemCallBack only at click time.
		holder.layout_yy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				itemCallBack.callBack(3, position );
			}
		});

		return convertView;
	}

	class Holder {
		
		TextView t_type;
		
		RoundImageView head;
		TextView name;
		RatingView ratingView;
		TextView ratingText;
		TextView info,info2,infoh;
		
		LinearLayout layout_yy;
		TextView  t_yy_price;
		

	}

}
