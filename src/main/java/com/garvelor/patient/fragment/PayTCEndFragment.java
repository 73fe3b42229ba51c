/*
 * Shows a doctor's profile, prices, rating and online state on a pay screen, then fetches the
 * user's VIP package with that doctor to fill in the remaining allowances. The doctor bean must be
 * set before the view is created. onCreateView draws the details with zero counters, and getDetail
 * posts a request tagged with flag 23. onSuccess handles that flag by setting the bean's VIP state
 * and, for VIP users, replacing the zeros with the package counts. The next button hands control
 * to the host through fragmentCallBack.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.Vip;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayTCEndFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private TextView name, info2, info, t_online, ratingText, yy_times,
			im_times, t_yy_price, t_im_price, t_hosmame, t_call_price,
			call_times, t_next;
	LayoutInflater inflater;
	/**
	 * Shared by showDetailView and getDetail, and both dereference it, so a null here makes
	 * onCreateView fail.
	 */
	private DoctorBean doctorBean;
	private RoundImageView head;
	private RatingView ratingView;

	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}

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

	/**
	 * The counters start at zero and only a VIP response overwrites them, so a non-VIP user keeps
	 * seeing 0次, 0次 and 0分钟.
	 */
	public void showDetailView(DoctorBean doc) {
		yy_times.setText(0 + "次");
		im_times.setText(0 + "次");
		call_times.setText(0 + "分钟");
		name.setText(doc.getFullname());
		info2.setText("擅长领域：" + doc.getExpert());
		t_hosmame.setText(doc.getHospitalName());
		info.setText(doc.getHospitalDeptName() + "    "
				+ doc.getProfessionalName());
		// The rating defaults to 5 when serviceLevel is empty. For example "4.5" gives 4.5 and the
		// text 4.5分, while an empty value shows 5.0分 because the float prints with one decimal. A
		// non-numeric serviceLevel throws NumberFormatException.
		float rating = 5;

		if (!StringUtil.isStringEmpty(doc.getServiceLevel()))
			rating = Float.valueOf(doc.getServiceLevel());
		bitmapUtils.displaySmall(head, doc.getHeadPortrait());
		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);
		// The price views are null-checked because findViewById returns null when the layout has
		// no view with that id.
		if (t_im_price != null)
			t_im_price.setText(doc.getTextConsultPrice() + "元/次");
		if (t_call_price != null)
			t_call_price.setText(doc.getTelephoneConsultPrice() + "元/分钟");
		if (t_yy_price != null)
			t_yy_price.setText(doc.getAppointmentPlusPrice() + "元/次");
		// Only the exact string "1" counts as idle; null, empty or any other value shows busy in
		// the ml color.
		String status = doc.getOnline();
		if (!StringUtil.isStringEmpty(status) && status.equals("1")) {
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
		View v = inflater.inflate(R.layout.pay_tc_end, null, false);
		initDetailview(v);
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		setTitle(v, R.string.pay);
		initBack(v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The details are drawn before the VIP request is made, so the screen is filled while the
		// reply is pending; that reply arrives in onSuccess.
		showDetailView(doctorBean);
		getDetail(true, doctorBean);
		return v;
	}

	@Override
	public void reqData(boolean isShowDig) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody rb) {
		// Only response code 1 is handled, and within it only flag 23, the tag that getDetail
		// sets; other codes and flags are ignored.
		if (rb.getCode() == 1) {
			switch (rb.getFlag()) {
			case 23:
				// Any isVip value other than 1 marks the bean as non-VIP and leaves the zero
				// counters in place.
				rb.getDoctorBean().setVip(
						rb.getResult().optInt("isVip") == 1 ? true : false);
				if (rb.getDoctorBean().isVip()) {
					Vip vip = new Vip();
					vip = PaseUtil.getVipBean(rb.getResult().optJSONObject(
							"vip"), vip);
					rb.getDoctorBean().setVip(vip);
					yy_times.setText(doctorBean.getVip()
							.getAppointmentPlusSurplusTimes() + "次");
					im_times.setText(doctorBean.getVip()
							.getTextConsultSurplusTimes() + "次");
					call_times
							.setText(doctorBean.getVip()
									.getTelephoneConsultSurplusMinutes() + "分钟");
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Posts the stored userId, which is empty when none is saved, together with the doctor's id.
	 * The bean travels in the ResultBody, and flag 23 routes the reply to the matching case in
	 * onSuccess.
	 */
	public void getDetail(boolean show, DoctorBean doctorBean) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams rp = new RequestParams();
		rp.addBodyParameter(params);
		ResultBody rb = new ResultBody();
		rb.setDoctorBean(doctorBean);
		rb.setFlag(23);
		httpReq(show, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETVIPBYUSERIDDOCTORID, rp, rb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			// Sends step 2 with a null payload, so unlike the appointment detail screen no bean is
			// forwarded.
			fragmentCallBack.onClick(this, 2, null);
			break;
		default:
			break;
		}
	}

}
