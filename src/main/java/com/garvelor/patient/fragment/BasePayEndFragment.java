/*
 * Shows a doctor's profile and prices on the screen after payment, and hands the next step back to
 * the host through the fragment callback. The caller sets layoutId and doctorBean before the view
 * is created. onCreateView then inflates that layout, binds the widgets in initDetailview, fills
 * them in showDetailView, and wires the next and back buttons. reqData and the HTTP callbacks are
 * empty, so this fragment sends no request itself.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class BasePayEndFragment extends BaseFragment implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private LinearLayout layout_next;
	private TextView yy_times;
	private TextView call_times;
	private TextView im_times;
	/**
	 * Layout resource inflated in onCreateView. It must be set through setLayoutId first; price
	 * views missing from that layout stay null, and showDetailView checks for that.
	 */
	int layoutId;
	public TextView t_yy_price;
	public TextView t_im_price;
	public TextView t_call_price;
	public TextView t_online;
	public TextView name;
	public TextView ratingText;
	private RatingView ratingView;
	public TextView info;
	public TextView info2;
	public TextView t_hosmame;
	private RoundImageView head;
	public TextView t_next;
	public float payall;// 总金额
	public float paySingle;// 数量金额
	public float yuer;
	public DoctorBean doctorBean;

	@Override
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	@Override
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Looks up each widget by id in the inflated view; it must run before showDetailView, which
	 * writes into these fields.
	 */
	private void initDetailview(View v) {
		yy_times = (TextView) v.findViewById(R.id.yy_times);
		call_times = (TextView) v.findViewById(R.id.call_times);
		im_times = (TextView) v.findViewById(R.id.im_times);
		t_online = (TextView) v.findViewById(R.id.online);
		name = (TextView) v.findViewById(R.id.name);
		ratingText = (TextView) v.findViewById(R.id.ratingText);
		ratingView = (RatingView) v.findViewById(R.id.ratingView);
		name = (TextView) v.findViewById(R.id.name);
		info = (TextView) v.findViewById(R.id.info);
		head = (RoundImageView) v.findViewById(R.id.head);
		info2 = (TextView) v.findViewById(R.id.info2);
		t_hosmame = (TextView) v.findViewById(R.id.hosname);
		t_im_price = (TextView) v.findViewById(R.id.t_im_price);
		t_yy_price = (TextView) v.findViewById(R.id.t_yy_price);
		t_call_price = (TextView) v.findViewById(R.id.t_call_price);
	}

	public void showDetailView(DoctorBean doctorBean2) {
		name.setText(doctorBean2.getFullname());
		info2.setText("擅长领域：" + doctorBean2.getExpert());
		t_hosmame.setText(doctorBean2.getHospitalName());
		info.setText(doctorBean2.getHospitalDeptName() + "    "
				+ doctorBean2.getProfessionalName());
		// The rating defaults to 5 when the service level is empty. Otherwise it is parsed, so
		// "4.5" gives the text 4.5分 and level 4.5, while a non-numeric value throws
		// NumberFormatException.
		float rating = 5;
		if (!StringUtil.isStringEmpty(doctorBean2.getServiceLevel())) {
			rating = Float.valueOf(doctorBean2.getServiceLevel());
		}
		bitmapUtils.displaySmall(head, doctorBean2.getHeadPortrait());
		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);
		if (t_im_price != null) {
			t_im_price.setText(doctorBean2.getTextConsultPrice() + "元/次");
		}
		if (t_call_price != null) {
			
			// The call price is appended to the per-minute unit as is, with no check on its value.
			t_call_price.setText(doctorBean2.getTelephoneConsultPrice()
					+ "元/分钟");
			
		}
		if (t_yy_price != null) {
			t_yy_price.setText(doctorBean2.getAppointmentPlusPrice() + "元/次");
		}
		String online = doctorBean2.getOnline();
		// Only the exact string "1" counts as idle, shown in the kx colour; an empty or any other
		// value shows busy in the ml colour.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(R.color.kx));
		} else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(R.color.ml));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is inflated without a parent. The binding and filling that follow need
		// doctorBean to be non-null at this point.
		View v = inflater.inflate(layoutId, null, false);
		initDetailview(v);
		showDetailView(doctorBean);
		this.inflater = inflater;
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layout_next.setOnClickListener(this);

		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back closes the whole hosting activity instead of popping only this fragment.
				getActivity().finish();

			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_next:
			// Event code 2 with no payload tells the host to move on to its next step.
			fragmentCallBack.onClick(this, 2, null);
			break;

		default:
			break;
		}
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int arg2) {

	}

}
