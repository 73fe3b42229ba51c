/*
 * Runs the payment screen for a doctor. It shows the doctor's profile and prices, switches between
 * a remaining-quota panel and a payment panel, and fetches order details before handing off to the
 * host. onCreateView needs layoutId and the inherited doctorBean set beforehand; it fills the
 * views, then picks the panel from the doctor's vip flag. getDetail2 posts the order-detail
 * request tagged with flag 24 and the doctor, and onSuccess matches that flag, parses the pay
 * detail onto the bean and sends event 2 to the fragment callback. Clicks on the payment rows call
 * the inherited select with the row's number.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.PayBean;
import com.garvelor.patient.bean.ResultBody;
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

public class BasePayFragment extends BasePay implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	private LayoutInflater inflater;
	private LinearLayout layout_next;
	private TextView yy_times;
	private TextView call_times;
	private TextView im_times;
	private LinearLayout layout_type_nopay;
	private LinearLayout layout_type_pay;
	/**
	 * Mirrors doctorBean.isVip() once the view is built: true shows the remaining-quota panel,
	 * false shows the payment panel.
	 */
	public boolean isVip;
	int layoutId;
	private TextView t_yy_price;
	private TextView t_im_price;
	private TextView t_call_price;
	private TextView t_online;
	private TextView name;
	private TextView ratingText;
	private RatingView ratingView;
	private TextView info;
	private TextView info2;
	private TextView t_hosmame;
	private RoundImageView head;
	public TextView t_next;
	/**
	 * Minutes assumed for one call. onCreateView resets it to 10 and copies it into the doctor
	 * bean each time the view is created.
	 */
	public int expectTelephoneMinute=10;// 预期一次通话时间

	public boolean isHaspay() {
		return isVip;
	}

	public void setHaspay(boolean haspay) {
		this.isVip = haspay;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	private void initDetailview(View v) {
		yy_times = (TextView) v.findViewById(R.id.yy_times);
		call_times = (TextView) v.findViewById(R.id.call_times);
		im_times = (TextView) v.findViewById(R.id.im_times);
		// These balance and payment text fields are not declared in this class, so they come from
		// the superclass; they are bound together with this class's own views.
		ye_content = (TextView) v.findViewById(R.id.ye_content);
		ye_title = (TextView) v.findViewById(R.id.ye_title);
		pay_content = (TextView) v.findViewById(R.id.pay_content);
		pay_tt = (TextView) v.findViewById(R.id.pay_tt);
		ye_content2 = (TextView) v.findViewById(R.id.ye_content2);
		ye_title2 = (TextView) v.findViewById(R.id.ye_title2);
		pay_content2 = (TextView) v.findViewById(R.id.pay_content2);
		pay_tt2 = (TextView) v.findViewById(R.id.pay_tt2);
		pay_other = (TextView) v.findViewById(R.id.pay_other);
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
		// A call price that parses below zero, for example "-1", marks phone consultation as not
		// opened (未开通). An empty price skips the parse and falls to the per-minute text, and a
		// non-numeric one throws NumberFormatException.
		if (t_call_price != null) {
			if (!StringUtil
					.isStringEmpty(doctorBean2.getTelephoneConsultPrice())
					&& Float.valueOf(doctorBean2.getTelephoneConsultPrice()) < 0) {

				t_call_price.setText("未开通");
			}else{
				t_call_price.setText(doctorBean2.getTelephoneConsultPrice()
						+ "元/分钟");
			}
		}
		if (t_yy_price != null) {
			t_yy_price.setText(doctorBean2.getAppointmentPlusPrice() + "元/次");
		}
		String online = doctorBean2.getOnline();
		// Only "1" counts as idle; an empty or any other value shows busy.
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
		expectTelephoneMinute=10;
		// The expected call time is written into the bean on every view creation, which also means
		// doctorBean cannot be null here.
		doctorBean.setExpectTelephoneMinute(expectTelephoneMinute);
		View v = inflater.inflate(layoutId, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		initDetailview(v);
		showDetailView(doctorBean);
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layout_next.setOnClickListener(this);
		t_next = (TextView) v.findViewById(R.id.t_next);
		layout_type_nopay = (LinearLayout) v.findViewById(R.id.layout_type_nopay);
		layout_type_pay = (LinearLayout) v.findViewById(R.id.layout_type_pay);
		setHaspay(doctorBean.isVip());
		// For VIP, the remaining quota is shown, e.g. 3 appointment-plus times reads 3次 and 20
		// call minutes reads 20分钟. This requires getVip() to be non-null whenever isVip is true.
		if (isVip) {
			layout_type_pay.setVisibility(View.GONE);
			layout_type_nopay.setVisibility(View.VISIBLE);
			yy_times.setText(doctorBean.getVip().getAppointmentPlusSurplusTimes()+"次");
			im_times.setText(doctorBean.getVip().getTextConsultSurplusTimes()+"次");
			call_times.setText(doctorBean.getVip().getTelephoneConsultSurplusMinutes()+"分钟");
		} else {
			layout_type_pay.setVisibility(View.VISIBLE);
			layout_type_nopay.setVisibility(View.GONE);
		}
		setTitle(v, R.string.pay);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();

			}
		});

		radioButton1 = (RadioButton) v.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) v.findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) v.findViewById(R.id.radioButton3);
		layout_pay1 = (LinearLayout) v.findViewById(R.id.layout_pay1);
		layout_pay2 = (LinearLayout) v.findViewById(R.id.layout_pay2);
		layout_pay3 = (LinearLayout) v.findViewById(R.id.layout_pay3);
		// Rows 2 and 3 get this fragment as click listener here; onClick routes each row id to
		// select with that row's number.
		layout_pay2.setOnClickListener(this);
		layout_pay3.setOnClickListener(this);

		return v;
	}



	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		super.onSuccess(arg0, body);
		// Only code 1 is acted on; other codes, and flags other than 24, are ignored once the
		// superclass has seen the response.
		if (body.getCode() == 1) {
			switch (body.getFlag()) {
			// 获取订单信息
			case 24:
				PayBean bean=new PayBean();
				// Parses the raw result into the new bean and attaches it to the doctor carried in
				// the request's ResultBody. It then passes this fragment's doctorBean to the host
				// with event 2.
				bean=PaseUtil.getPayDetail(body.getResult(), bean);
				body.getDoctorBean().setPayBean(bean);
				fragmentCallBack.onClick(BasePayFragment.this, 2, doctorBean);
				break;

			}
		}
		
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int arg2) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pay1:
			select(1);
			break;
		case R.id.layout_pay2:
			select(2);
			break;

		case R.id.layout_pay3:
			select(3);
			break;

		}
		
	}
	/**
	 * 调用获取订单信息接口
	 * @param showDialog
	 * @param doctorBean
	 */
	public void getDetail2(boolean showDialog, DoctorBean doctorBean) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Reads the stored user id, falling back to an empty string when none has been saved.
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId",
				doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		// Flag 24 is how onSuccess recognises this response, and the attached doctor is where the
		// parsed PayBean is stored.
		resultBody.setFlag(24);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETPAIDINFORMATION, requestParams, resultBody);
	}
}
