/*
 * Shows a paid-appointment request for review and confirms its payment, either from a VIP package
 * or by ordinary payment. onCreateView reads the appointment from the inherited doctorBean and
 * fills the summary views. For VIP users it records whether package allowance is left; for others
 * it loads balance, price and coupon data for the base class to display. The next button opens a
 * confirmation dialog whose positive choice starts the chosen route, and a successful payment
 * forwards the bean to the host.
 */
package com.garvelor.patient.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.YYBean;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayYYDetailFragment extends BasePayFragment {

	TextView detail, mudi, persion, yytime, bxtime, phone, address;
	YYBean yyBean;
	View.OnClickListener clickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is set before super.onCreateView is called, and the view that call returns
		// must contain every id looked up below.
		setLayoutId(R.layout.pay_yy_detail);
		yyBean = doctorBean.getYyBean();
		View v = super.onCreateView(inflater, container, savedInstanceState);
		detail = (TextView) v.findViewById(R.id.detail);
		mudi = (TextView) v.findViewById(R.id.mudi);
		persion = (TextView) v.findViewById(R.id.persion);
		yytime = (TextView) v.findViewById(R.id.yytime);
		bxtime = (TextView) v.findViewById(R.id.bxtime);
		phone = (TextView) v.findViewById(R.id.phone);
		address = (TextView) v.findViewById(R.id.address);

		detail.setText(yyBean.getConditionDescription());
		mudi.setText(yyBean.getPurpose());
		persion.setText(getInfoP(doctorBean.getPersonSelect()));
		yytime.setText(yyBean.getAppointmentDate() + "  " + yyBean.getWeek()
				+ "  " + yyBean.getTimespan());
		bxtime.setText(yyBean.getAlternateDesc());
		phone.setText(yyBean.getTelephone());
		address.setText(yyBean.getAddress());

		// When allowance is left, stepToPayLast is false; at zero or below it is true. For example
		// "0" remaining gives true and "3" gives false.
		if (isVip) {
			if (Float.valueOf(doctorBean.getVip()
					.getAppointmentPlusSurplusTimes()) <= 0) {
				doctorBean.setStepToPayLast(true);
			} else {
				doctorBean.setStepToPayLast(false);
			}
		} else {
			t_next.setText(R.string.pay);
			doctorBean.setStepToPayLast(false);
			// These inherited fields feed showpaydetail. Float.valueOf throws
			// NumberFormatException on a balance or price that is not numeric.
			yuer = Float.valueOf(doctorBean.getPayBean().getAccountBalance());
			paySingle = Float.valueOf(doctorBean.getAppointmentPlusPrice());
			couponNumber = doctorBean.getPayBean().getCouponNumber();
			pricedjq = doctorBean.getPayBean().getPrice();
			type = doctorBean.getPayBean().getType();
			showpaydetail(true);
		}
		// Passes whatever listener setClickListener stored, so that setter must run before the
		// view is created.
		initBack(v, clickListener);

		return v;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Gender "0" shows 男 and any other value shows 女; a null gender throws.
	 */
	private CharSequence getInfoP(Person p) {
		return p.getFullname() + "  "
				+ (p.getGender().equals("0") ? "男" : "女") + "  "
				+ p.getAgeStr();
	}

	/**
	 * Runs the base request logic first, then posts the user, appointment and doctor ids tagged
	 * with flag 22 to DemoApi.PAIDAPPOINTMENTBYVIPSERVICE. The userId falls back to an empty
	 * string.
	 */
	@Override
	public void reqData(boolean isShowDig) {
		super.reqData(isShowDig);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("appointmentId", doctorBean
				.getYyBean().getAppointmentId()));
		params.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams rp = new RequestParams();
		rp.addBodyParameter(params);
		ResultBody rb = new ResultBody();
		rb.setDoctorBean(doctorBean);
		rb.setFlag(22);
		httpReq(isShowDig, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.PAIDAPPOINTMENTBYVIPSERVICE, rp, rb);
	}

	@Override
	public void onPaysucc(String resultStatus, int tag) {
		// The base handling runs first, then the bean is forwarded to the host with step 2.
		super.onPaysucc(resultStatus, tag);
		fragmentCallBack.onClick(this, 2, doctorBean);
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody rb) {
		super.onSuccess(arg0, rb);
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_next:
			KeyBoardUtil.hideSoftKeyboard(detail);
			if (isVip) {
				// A bean already marked isToPay goes straight to getDetail2. Otherwise the user
				// confirms package use, and the confirm button calls reqData(true).
				if (doctorBean.isToPay()) {
					getDetail2(true, doctorBean);
				} else {
					showDialog("确认支付", "确认使用套餐支付", "取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}, "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									reqData(true);
								}
							});
				}
			} else {
				String payText = getTextpay();
				showDialog("确认支付", payText + payall + "元", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// getSelect picks the route: 1 sends payall with the patient and
								// appointment ids to reqPayYY, 2 and 3 call getPayIdYY with type 1
								// or 2, and any other value does nothing.
								if (getSelect() == 1) {
									reqPayYY(payall + "",
											doctorBean.getPersonSelect()
													.getPatientId(),
											yyBean.getAppointmentId());
								} else if (getSelect() == 2) {
									getPayIdYY(1, yyBean.getAppointmentId());
								} else if (getSelect() == 3) {
									getPayIdYY(2, yyBean.getAppointmentId());
								}
							}
						});
			}
			break;

		default:
			break;
		}
	}

}
