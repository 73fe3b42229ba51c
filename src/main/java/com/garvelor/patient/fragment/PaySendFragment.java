/*
 * Shows a doctor's profile and the price from doctorBean's send bean, then lets the patient
 * confirm payment through one of three choices. onCreateView inflates pay_send, binds views
 * through initDetailview and calls showDetailView. showDetailView fills the profile and copies
 * balance, unit price, coupon and type from the send bean into fields inherited from BasePay
 * before it calls showpaydetail(true). A tap on the next button opens a confirmation dialog whose
 * confirm branch reads getSelect(): choice 1 posts a balance payment through reqPay, and choices 2
 * and 3 request a trade number through getPayId. doctorBean must hold a send bean with a pay bean
 * before the view is created.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySendFragment extends BasePay implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	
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
	private RoundImageView head;
	private LinearLayout layout_next;
	private TextView name;
	private TextView info;
	private TextView info2;
	private TextView t_online;
	private LinearLayout layout_type_nopay;
	private LinearLayout layout_type_pay;
	public TextView t_pay_price;
	private LayoutInflater inflater;
	/**
	 * The summary TextViews (ye_*, pay_*, pay_other) are fields inherited from BasePay and are
	 * bound here from this layout. The paid layout is forced visible and the unpaid one hidden.
	 */
	private void initDetailview(View v) {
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
		// parsed. For example "4.5" shows "4.5分" and sets the star view to 4.5, while a
		// non-numeric string throws NumberFormatException.
		float rating = 5.0F;
		if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel())) {
			rating = Float.valueOf(doctorBean.getServiceLevel());
		}
		bitmapUtils.displaySmall(head, doctorBean.getHeadPortrait());
		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);
		
		String online = doctorBean.getOnline();
		// Only the exact string "1" shows the idle label in color kx; an empty or any other value
		// shows the busy label in color ml.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(R.color.kx));
		}
		else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(R.color.ml));
		}
		
		// Balance is parsed from a string with Float.valueOf, so a null or non-numeric balance
		// throws. All five BasePay inputs are assigned before showpaydetail(true) runs.
		yuer = Float.valueOf(doctorBean.getSendBean().getAccountBalance());
		paySingle = doctorBean.getSendBean().getPrice();
		couponNumber = doctorBean.getSendBean().getPayBean().getCouponNumber();
		pricedjq = doctorBean.getSendBean().getPayBean().getPrice();
		type = doctorBean.getSendBean().getPayBean().getType();
		showpaydetail(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		View v = inflater.inflate(
				R.layout.pay_send, null, false);
		initDetailview(v);
		t_pay_price = (TextView) v.findViewById(R.id.t_pay_price);
		// doctorBean is dereferenced here, before showDetailView, so it must be set before the
		// fragment builds its view.
		t_pay_price.setText(doctorBean.getSendBean().getPrice() + "元");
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
	 * Posts a payment from the account balance. userId comes from stored preferences and falls
	 * back to an empty string, and couponNumber is sent only when non-empty. The ResultBody
	 * carries the doctor and flag 25, which keeps it distinct from the trade-number request's flag
	 * 33.
	 */
	private void reqPay(String regardId,String regardPrice) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("regardId", regardId));
		nameValuePairs.add(new BasicNameValuePair("regardPrice", regardPrice));
		if (!StringUtil.isStringEmpty(couponNumber)) {
			nameValuePairs.add(new BasicNameValuePair("couponNumber", couponNumber));
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(25);
		resultBody.setProgressMessage("正在支付...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.PAIDREGARDBYACCOUNTBALANCE,
				requestParams, resultBody);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_next:
				// The dialog message joins the BasePay label from getTextpay with the total payall
				// and the yuan sign, so a total of 30 ends the message with "30元".
				String payText = getTextpay();
				showDialog("确认支付", payText + payall + "元", "取消",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// getSelect() is read when confirm is pressed, not when the dialog
								// opens. Choice 1 pays from balance with the send bean's regardId
								// and its price turned into text; choices 2 and 3 fetch a trade
								// number with tag 1 or 2. Any other value sends nothing.
								if (getSelect() == 1) {
									reqPay(doctorBean.getSendBean().getRegardId(), doctorBean.getSendBean().getPrice()+"");
									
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
	 * Requests a trade number for the send bean's regardId with type fixed at "5". The caller's
	 * tag is stored in the ResultBody next to flag 33, and unlike reqPay no price is sent.
	 */
	private void getPayId(int tag) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("regardId", doctorBean.getSendBean().getRegardId()));
		if (!StringUtil.isStringEmpty(couponNumber)) {
			nameValuePairs.add(new BasicNameValuePair("couponNumber", couponNumber));
		}
		nameValuePairs.add(new BasicNameValuePair("type", "5"));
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
