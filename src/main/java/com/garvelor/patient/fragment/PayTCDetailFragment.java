/*
 * Shows a doctor's profile, per-service prices and the counts of a selected package, then lets the
 * patient confirm payment through one of three choices. onCreateView inflates pay_tc_detail, binds
 * views, labels the package with a fixed name and a price looked up from showType, then calls
 * showDetailView. showDetailView fills the profile and copies balance, coupon and type from
 * doctorBean's own pay bean into BasePay fields before showpaydetail(true). On confirm,
 * getSelect() picks reqPay for the balance or getPayId with tag 1 or 2. Both send the selected
 * item's vipServiceId, so getTcItemSelect() must be non-null by the time the patient confirms.
 */
package com.garvelor.patient.fragment;

import android.content.DialogInterface;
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
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayTCDetailFragment extends BasePay implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	/**
	 * After BasePay handles the payment result, reports action code 2 and the doctor to the host's
	 * fragment callback.
	 */
	@Override
	public void onPaysucc(String resultStatus, int tag) {
		super.onPaysucc(resultStatus,tag);
		fragmentCallBack.onClick(this, 2, doctorBean);
	}
	
	private RatingView ratingView;
	private TextView ratingText;
	private TextView t_hosmame;
	
	private TextView t_yy_price;
	private TextView t_im_price;
	private TextView t_call_price;
	
	private TextView yy_times;
	private TextView im_times;
	private TextView call_times;
	
	private RoundImageView head;
	private LinearLayout layout_next;
	private TextView name;
	private TextView info;
	private TextView info2;
	private TextView t_online;
	private LinearLayout layout_type_nopay;
	private LinearLayout layout_type_pay;
	private TextView t_show_tc_price;
	private TextView t_show_tc_name;
	LayoutInflater inflater;
	
	/**
	 * Binds the package count views, the three per-service price views and the BasePay summary
	 * views. findViewById returns null for an id the layout lacks, and showDetailView checks the
	 * price views for that case.
	 */
	private void initDetailview(View v) {
		
		yy_times = (TextView) v.findViewById(R.id.yy_times);
		call_times = (TextView) v.findViewById(R.id.call_times);
		im_times = (TextView) v.findViewById(R.id.im_times);
		
		ye_content = (TextView) v.findViewById(R.id.ye_content);
		ye_title = (TextView) v.findViewById(R.id.ye_title);
		pay_content = (TextView) v.findViewById(R.id.pay_content);
		pay_tt = (TextView) v.findViewById(R.id.pay_tt);
		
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
		
		layout_type_nopay = (LinearLayout) v.findViewById(R.id.layout_type_nopay);
		layout_type_pay = (LinearLayout) v.findViewById(R.id.layout_type_pay);
		layout_type_pay.setVisibility(View.VISIBLE);
		layout_type_nopay.setVisibility(View.GONE);
		
		ye_content2 = (TextView) v.findViewById(R.id.ye_content2);
		ye_title2 = (TextView) v.findViewById(R.id.ye_title2);
		pay_content2 = (TextView) v.findViewById(R.id.pay_content2);
		pay_tt2 = (TextView) v.findViewById(R.id.pay_tt2);
		pay_other = (TextView) v.findViewById(R.id.pay_other);
		
	}
	
	public void showDetailView(DoctorBean doctorBean) {
		
		name.setText(doctorBean.getFullname());
		info2.setText("擅长领域："+doctorBean.getExpert());
		t_hosmame.setText(doctorBean.getHospitalName());
		info.setText(doctorBean.getHospitalDeptName() + "    " + doctorBean.getProfessionalName());
		// Rating defaults to 5.0 when StringUtil reports the service level empty; otherwise it is
		// parsed, so "4.5" shows "4.5分", while a non-numeric string throws NumberFormatException.
		float rating = 5.0F;
		if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel())) {
			rating = Float.valueOf(doctorBean.getServiceLevel());
		}
		bitmapUtils.displaySmall(head, doctorBean.getHeadPortrait());
		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);
		// Each price view is filled only if it was found. For example, a text price of 30 shows
		// "30元/次", and the phone price is labeled per minute instead of per time.
		if (t_im_price != null) {
			t_im_price.setText(doctorBean.getTextConsultPrice() + "元/次");
		}
		if (t_call_price != null) {
			t_call_price.setText(doctorBean.getTelephoneConsultPrice() + "元/分钟");
		}
		if (t_yy_price != null) {
			t_yy_price.setText(doctorBean.getAppointmentPlusPrice() + "元/次");
		}
		String online = doctorBean.getOnline();
		// Only the exact string "1" shows the idle label in color kx; anything else shows the busy
		// label in color ml.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(R.color.kx));
		}
		else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(R.color.ml));
		}
		// Counts are written only when a package item is selected; with none, the three count
		// views keep whatever text the layout gives them.
		if (doctorBean.getTcItemSelect() != null) {
			yy_times.setText(doctorBean.getTcItemSelect().getAppointmentPlusTimes() + "次");
			im_times.setText(doctorBean.getTcItemSelect().getTextConsultTimes() + "次");
			call_times.setText(doctorBean.getTcItemSelect().getTelephoneConsultTimes() + "分钟");
		}
		
		// Balance, coupon, price and type come from doctorBean's pay bean. paySingle, by contrast,
		// comes from the fixed showType table in getPay, so an unknown showType leaves it at 0.0.
		// A null or non-numeric balance makes Float.valueOf throw.
		yuer = Float.valueOf(doctorBean.getPayBean().getAccountBalance());
		paySingle = getPay(doctorBean.getShowType());
		couponNumber = doctorBean.getPayBean().getCouponNumber();
		pricedjq = doctorBean.getPayBean().getPrice();
		type = doctorBean.getPayBean().getType();
		showpaydetail(true);
	}
	
	/**
	 * Ignores showType and always returns the same package label.
	 */
	private String getPayTextname(int showType) {
		return "私人医生套餐";
	}
	
	/**
	 * Maps showType to a fixed price: 5 gives 99, 6 gives 199, 7 gives 299, 8 gives 399, and any
	 * other value 0. With showType 6, onCreateView shows "199.0元 " because a float concatenates
	 * with one decimal place.
	 */
	private float getPay(int showType) {
		float price = 0.0F;
		if (showType == 5) {
			price = 99.0F;
		}
		else if (showType == 6) {
			price = 199.0F;
		}
		else if (showType == 7) {
			price = 299.0F;
		}
		else if (showType == 8) {
			price = 399.0F;
		}
		return price;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.pay_tc_detail, null, false);
		initDetailview(v);
		
		t_show_tc_name = (TextView) v.findViewById(R.id.t_show_tc_name);
		t_show_tc_price = (TextView) v.findViewById(R.id.t_show_tc_price);
		t_show_tc_name.setText(getPayTextname(doctorBean.getShowType()));
		// This uses the same lookup as paySingle in showDetailView, so the headline price and the
		// payment amount agree.
		t_show_tc_price.setText(getPay(doctorBean.getShowType()) + "元 ");
		
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layout_next.setOnClickListener(this);
		setTitle(v, R.string.pay);
		initBack(v, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back finishes the whole hosting activity rather than only leaving this fragment.
				getActivity().finish();
			}
		});
		
		radioButton1 = (RadioButton) v.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) v.findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) v.findViewById(R.id.radioButton3);
		
		layout_pay1 = (LinearLayout) v.findViewById(R.id.layout_pay1);
		layout_pay2 = (LinearLayout) v.findViewById(R.id.layout_pay2);
		layout_pay3 = (LinearLayout) v.findViewById(R.id.layout_pay3);
		layout_pay2.setOnClickListener(this);
		layout_pay3.setOnClickListener(this);
		
		showDetailView(doctorBean);
		return v;
	}
	
	/**
	 * No data is fetched on request or refresh, failures trigger nothing in this class, and
	 * onSuccess only passes the response on to BasePay.
	 */
	@Override
	public void reqData(boolean showDialog) {
	}
	
	@Override
	public void onHttpStart() {
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		super.onSuccess(response, body);
	}
	
	@Override
	public void onFailure(HttpException exception, String message, int flag) {
	}
	
	@Override
	public void onRefresh() {
	}
	
	/**
	 * Posts a package payment from the account balance and first logs the package id at error
	 * level. userId falls back to an empty string when it is not stored, and couponNumber is sent
	 * only when non-empty. The ResultBody carries the doctor and flag 25, distinct from getPayId's
	 * flag 33.
	 */
	private void reqPay(String vipServiceId) {
		LogUtils.e("套餐Id：" + vipServiceId);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		if (!StringUtil.isStringEmpty(couponNumber)) {
			nameValuePairs.add(new BasicNameValuePair("couponNumber", couponNumber));
		}
		nameValuePairs.add(new BasicNameValuePair("vipServiceId", vipServiceId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(25);
		resultBody.setProgressMessage("正在支付...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.PAIDVIPBYACCOUNTBALANCE,
				requestParams, resultBody);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_next:
				String payText = getTextpay();
				// The dialog message joins the BasePay label from getTextpay with the total payall
				// and the yuan sign, so a total of 199 ends the message with "199元" or "199.0元",
				// depending on payall's type.
				showDialog("确认支付", payText + payall + "元", "取消",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// getSelect() is read when confirm is pressed. Choice 1 pays from
								// balance with the selected item's vipServiceId; choices 2 and 3
								// fetch a trade number with tag 1 or 2. Any other value sends
								// nothing.
								if (getSelect() == 1) {
									reqPay(doctorBean.getTcItemSelect()
											.getVipServiceId());
									
								}
								else if (getSelect() == 2) {
									//得到支付信息进行支付
									getPayId(1);
								}
								else if (getSelect() == 3) {
									//得到支付信息进行支付
									getPayId(2);
								}
							}
						});
				break;
			case R.id.layout_pay1:
				select(1);
				break;
			
			case R.id.layout_pay2:
				select(2);
				break;
			case R.id.layout_pay3:
				select(3);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Requests a trade number for the selected package item with type fixed at "3". The caller's
	 * tag is stored in the ResultBody next to flag 33. Like reqPay, it reads getTcItemSelect()
	 * without a null check.
	 */
	private void getPayId(int tag) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		if (!StringUtil.isStringEmpty(couponNumber)) {
			nameValuePairs.add(new BasicNameValuePair("couponNumber", couponNumber));
		}
		nameValuePairs.add(new BasicNameValuePair("vipServiceId", doctorBean.getTcItemSelect().getVipServiceId()));
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(33);
		resultBody.setTag(tag);
		resultBody.setProgressMessage("正在获取支付订单...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETTRADENO,
				requestParams, resultBody);
	}
	
}
