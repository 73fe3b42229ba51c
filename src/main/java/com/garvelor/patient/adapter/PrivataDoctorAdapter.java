/*
 * Binds doctor entries from the inherited arrayList into privata_item rows for an Android list,
 * and caches each row's views in a Holder stored as the view's tag so that recycled rows skip the
 * lookups. For each position, getView sets an idle or busy badge, the name, expertise, hospital
 * and department text, and a service rating. It also shows up to four VIP sections and passes a
 * gender-based fallback image for the head portrait loaded through the inherited bitmapUtils.
 * Every bound view is set on both branches of each choice, so a reused row never keeps the former
 * entry's state.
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
import com.lidroid.xutils.a.util.StringUtil;

public class PrivataDoctorAdapter extends BaseDoctorAdapter {
	LayoutInflater inflater;
	private Context mContext;

	/**
	 * Row view cache, filled once when a row is inflated and read back afterwards through the view
	 * tag.
	 */
	class Holder {
		private TextView name, t_type;
		private TextView info, info2, infoh;
		private RatingView ratingView;
		private TextView ratingText, vip1, vip2, vip3;
		private LinearLayout layout1, layout2, layout3, layout4;
		private com.garvelor.patient.view.RoundImageView head;
	}

	public PrivataDoctorAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View rootView, ViewGroup parent) {
		Holder holder = null;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.privata_item, null, false);
			holder = new Holder();
			holder.name = (TextView) rootView.findViewById(R.id.name);
			holder.ratingText = (TextView) rootView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) rootView.findViewById(R.id.ratingView);
			holder.name = (TextView) rootView.findViewById(R.id.name);

			holder.info = (TextView) rootView.findViewById(R.id.info);
			holder.head = (com.garvelor.patient.view.RoundImageView) rootView.findViewById(R.id.head);
			holder.info2 = (TextView) rootView.findViewById(R.id.info2);
			holder.infoh = (TextView) rootView.findViewById(R.id.infoh);
			holder.t_type = (TextView) rootView.findViewById(R.id.t_type);
			holder.vip1 = (TextView) rootView.findViewById(R.id.vip1);
			holder.vip2 = (TextView) rootView.findViewById(R.id.vip2);
			holder.vip3 = (TextView) rootView.findViewById(R.id.vip3);
			holder.layout1 = (LinearLayout) rootView.findViewById(R.id.layout1);
			holder.layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
			holder.layout3 = (LinearLayout) rootView.findViewById(R.id.layout3);
			holder.layout4 = (LinearLayout) rootView.findViewById(R.id.layout4);
			rootView.setTag(holder);
		} else {
			holder = (Holder) rootView.getTag();
		}
		String online = arrayList.get(position).getOnline();

		// The badge reads 空闲 (idle) with the kx color only when online is exactly "1"; an empty,
		// null or any other value falls to 忙碌 (busy) with the ml color.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		} else {
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));

		}
		holder.name.setText(arrayList.get(position).getFullname());
		holder.info2.setText(arrayList.get(position).getExpert());
		holder.infoh.setText(arrayList.get(position).getHospitalName());
		holder.info.setText(arrayList.get(position).getHospitalDeptName() + "    " + arrayList.get(position).getProfessionalName());
		// Rating defaults to 5 when serviceLevel is empty; otherwise Float.valueOf parses it and
		// throws NumberFormatException on non-numeric text.
		float level = 5;
		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel()))
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		// Records whether any of the first three VIP flags is not "1"; equals is called on each
		// flag, so each must be non-null.
		boolean anyVipHidden = false;
		if (arrayList.get(position).getVip1().equals("1")) {
			holder.layout1.setVisibility(View.VISIBLE);
		} else {
			anyVipHidden = true;
			holder.layout1.setVisibility(View.GONE);
		}
		if (arrayList.get(position).getVip2().equals("1")) {
			holder.layout2.setVisibility(View.VISIBLE);
		} else {
			anyVipHidden = true;
			holder.layout2.setVisibility(View.GONE);
		}
		if (arrayList.get(position).getVip3().equals("1")) {
			holder.layout3.setVisibility(View.VISIBLE);
		} else {
			anyVipHidden = true;
			holder.layout3.setVisibility(View.GONE);
		}
		// layout4 shows only when vip4 is "1" and at least one of layout1 to layout3 is hidden:
		// flags 1,1,1,1 hide it, while 0,1,1,1 show it.
		if (arrayList.get(position).getVip4().equals("1")) {
			if (anyVipHidden) {
				holder.layout4.setVisibility(View.VISIBLE);
			} else {
				holder.layout4.setVisibility(View.GONE);
			}
		} else {
			holder.layout4.setVisibility(View.GONE);
		}

		// Gender "0" passes the mdoctor120 fallback to displaySmall and any other value passes
		// wdoctor120.
		if (arrayList.get(position).getGender().equals("0"))
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(), R.drawable.mdoctor120);
		else
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(), R.drawable.wdoctor120);
		// A parsed "4.5" shows as "4.5分", while the default shows "5.0分" because a float is
		// concatenated; the stars get the same level.
		holder.ratingText.setText(level + "分");
		holder.ratingView.setLevel(level);
		return rootView;
	}

}
