/*
 * Binds OrderItem entries to uncom_item rows that show the doctor's name, hospital, department,
 * expertise, rating and idle or busy badge, plus the order's pay time, type name, pay type and
 * state. getView caches row views in a Holder kept in the tag and fills each field from the item
 * at the position. For types "2" and "5" that carry a call bean, it then replaces the pay type
 * text with a booked-minutes label. getstaname turns the state code into the label shown.
 * bitmapUtils must be set before rows are drawn, as getView uses it without a check.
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
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class UncomAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context mContext;
	private ArrayList<OrderItem> arrayList = new ArrayList<OrderItem>();
	ImageManage bitmapUtils;

	class Holder {
		private TextView name, t_type;
		private TextView info, info2, infoh;
		private RatingView ratingView;
		private TextView ratingText, t_time, t_typename, t_paytype, t_state;
		private com.garvelor.patient.view.RoundImageView head;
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

	public UncomAdapter(Context context) {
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
			rootView = inflater.inflate(R.layout.uncom_item, null, false);
			holder = new Holder();
			holder.t_time = (TextView) rootView.findViewById(R.id.t_time);
			holder.t_typename = (TextView) rootView.findViewById(R.id.t_typename);
			holder.t_paytype = (TextView) rootView.findViewById(R.id.t_paytype);
			holder.t_state = (TextView) rootView.findViewById(R.id.t_state);
			holder.infoh = (TextView) rootView.findViewById(R.id.infoh);
			holder.name = (TextView) rootView.findViewById(R.id.name);
			holder.ratingText = (TextView) rootView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) rootView.findViewById(R.id.ratingView);
			holder.name = (TextView) rootView.findViewById(R.id.name);

			holder.info = (TextView) rootView.findViewById(R.id.info);
			holder.head = (com.garvelor.patient.view.RoundImageView) rootView.findViewById(R.id.head);
			holder.info2 = (TextView) rootView.findViewById(R.id.info2);
			holder.t_type = (TextView) rootView.findViewById(R.id.t_type);
			rootView.setTag(holder);
		} else {
			holder = (Holder) rootView.getTag();
		}
		String online = arrayList.get(position).getOnline();
		// 空闲 (idle) with the kx color shows only when online is exactly "1"; an empty, null or any
		// other value gives 忙碌 (busy) with the ml color.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		} else {
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));

		}
		holder.name.setText(arrayList.get(position).getFullname());
		holder.infoh.setText(arrayList.get(position).getHospitalName());
		holder.info.setText(arrayList.get(position).getHospitalDeptName() + "    " + arrayList.get(position).getProfessionalName());
		// Rating defaults to 5 when serviceLevel is empty; otherwise Float.valueOf parses it and
		// throws NumberFormatException on non-numeric text, so "3.5" becomes "3.5分" and the
		// default "5.0分".
		float level = 5;
		if (!StringUtil.isStringEmpty(arrayList.get(position).getServiceLevel()))
			level = Float.valueOf(arrayList.get(position).getServiceLevel());
		// Gender "0" passes the mdoctor120 fallback to displaySmall and any other value passes
		// wdoctor120; a null gender throws on equals.
		if (arrayList.get(position).getGender().equals("0"))
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(), R.drawable.mdoctor120);
		else
			bitmapUtils.displaySmall(holder.head, arrayList.get(position).getHeadPortrait(), R.drawable.wdoctor120);
		holder.t_time.setText(arrayList.get(position).getPayTime());
		holder.t_typename.setText(arrayList.get(position).getTypeName());
		holder.t_paytype.setText(arrayList.get(position).getPayTypeName());
		// getstaname calls equals on the state directly, so a null state throws
		// NullPointerException.
		holder.t_state.setText(getstaname(arrayList.get(position).getState()));
		holder.ratingText.setText(level + "分");
		holder.ratingView.setLevel(level);
		holder.info2.setText(arrayList.get(position).getExpert());
		// This runs after t_paytype was set, so for type "2" or "5" with a non-null callBean it
		// overwrites the pay type name: 15 expected minutes reads "预定15分钟" (booked 15 minutes).
		// Other types, or a null callBean, keep the pay type name.
		if ((arrayList.get(position).getType().equals("2") || arrayList.get(position).getType().equals("5")) && arrayList.get(position).getCallBean() != null) {
			holder.t_paytype.setText("预定" + arrayList.get(position).getCallBean().getExpectTelephoneMinute() + "分钟");
		}
		return rootView;
	}

	/**
	 * Maps state "0" to 未咨询 (not consulted) and "1" to 未付款 (unpaid); any other code yields an
	 * empty label.
	 */
	private String getstaname(String state) {
		if (state.equals("0")) {
			return "未咨询";
		}
		if (state.equals("1")) {
			return "未付款";
		}
		return "";
	}

}
