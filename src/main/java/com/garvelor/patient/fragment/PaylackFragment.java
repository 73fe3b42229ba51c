/*
 * Shows the payment screen used when a doctor's package no longer covers a request, prices the
 * shortfall and hands the chosen payment to inherited helpers. onCreateView reads everything from
 * doctorBean, which must already be set, and picks a message and a price from its show type (1
 * consultation count, 2 telephone minutes, 3 appointment count) before calling showpaydetail.
 * Tapping the next row opens a confirmation dialog, and confirming dispatches on the same show
 * type and on the selected payment row to one of the inherited request methods. Flags 22 and 25 in
 * onSuccess store a parsed CallBean on doctorBean before BasePay's own handling runs.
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

import com.garvelor.patient.R;
import com.garvelor.patient.bean.CallBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PaylackFragment extends BasePay implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	TextView t_showcontent;
	private LinearLayout layout_next;
	LinearLayout layout_type_nopay;
	LinearLayout layout_type_pay;

	/**
	 * Runs BasePay's handling first, then notifies the host through fragmentCallBack with code 2
	 * and the current doctorBean.
	 */
	public void onPaysucc(String resultStatus, int tag) {
		super.onPaysucc(resultStatus, tag);
		fragmentCallBack.onClick(this, 2, doctorBean);

	}

	/**
	 * Minutes the user asked for and the part of them the package does not cover; both are set
	 * only for show type 2 and are sent with the telephone payment requests.
	 */
	int expectTelephoneMinute;
	float payminute;
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.pay_tc, null, false);
		t_showcontent = (TextView) v.findViewById(R.id.t_showcontent);
		// The notice depends on show type: 1 says the package's remaining consultation count is
		// too low, 2 its remaining time, 3 its remaining appointment count; any other value keeps
		// the layout's default text.
		if(doctorBean.getShowType()==1){
			t_showcontent.setText("套餐剩余咨询次数不足，需支付");
		}else if(doctorBean.getShowType()==2){
			t_showcontent.setText("套餐剩余时间不足，需支付");
		}else if(doctorBean.getShowType()==3){
			t_showcontent.setText("套餐剩余预约次数不足，需支付");
		}
		
		ye_content = (TextView) v.findViewById(R.id.ye_content);
		ye_title = (TextView) v.findViewById(R.id.ye_title);
		pay_content = (TextView) v.findViewById(R.id.pay_content);
		pay_tt = (TextView) v.findViewById(R.id.pay_tt);
		// The account balance arrives as a string and is parsed with Float.valueOf, so a null or
		// non-numeric value throws here before the view is returned.
		yuer = Float.valueOf(doctorBean.getPayBean().getAccountBalance());
		ye_content2 = (TextView) v.findViewById(R.id.ye_content2);
		ye_title2 = (TextView) v.findViewById(R.id.ye_title2);
		pay_content2 = (TextView) v.findViewById(R.id.pay_content2);
		pay_tt2 = (TextView) v.findViewById(R.id.pay_tt2);
		pay_other = (TextView) v.findViewById(R.id.pay_other);
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layout_next.setOnClickListener(this);
		t_next = (TextView) v.findViewById(R.id.t_next);

		layout_type_nopay = (LinearLayout) v
				.findViewById(R.id.layout_type_nopay);
		layout_type_pay = (LinearLayout) v.findViewById(R.id.layout_type_pay);
		// Only the paying variant of the layout is shown; the no-pay section is hidden.
		layout_type_pay.setVisibility(View.VISIBLE);
		layout_type_nopay.setVisibility(View.GONE);
		setTitle(v, R.string.pay);
		initBack(v);
		radioButton1 = (RadioButton) v.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) v.findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) v.findViewById(R.id.radioButton3);
		layout_pay1 = (LinearLayout) v.findViewById(R.id.layout_pay1);
		layout_pay2 = (LinearLayout) v.findViewById(R.id.layout_pay2);
		layout_pay3 = (LinearLayout) v.findViewById(R.id.layout_pay3);
		layout_pay2.setOnClickListener(this);
		layout_pay3.setOnClickListener(this);

		// paySingle is the amount to charge. For show type 2 only the missing minutes are charged:
		// wanting 10 minutes with 3 left gives payminute 7, and at a price of 2.0 per minute
		// paySingle becomes 14.0. A show type outside 1 to 3 leaves paySingle unchanged.
		if(doctorBean.getShowType()==1){
			paySingle = Float.valueOf(doctorBean.getTextConsultPrice());
		}else if(doctorBean.getShowType()==2){
			float minutesLeft = Float.valueOf(doctorBean.getVip().getTelephoneConsultSurplusMinutes());
			expectTelephoneMinute = doctorBean.getExpectTelephoneMinute();
		     payminute = expectTelephoneMinute-minutesLeft;
			paySingle = payminute * Float.valueOf(doctorBean.getTelephoneConsultPrice());
			
		}else if(doctorBean.getShowType()==3){
			paySingle = Float.valueOf(doctorBean.getAppointmentPlusPrice());
		}
		// Coupon count, coupon price and type are copied from the pay bean into inherited fields
		// before showpaydetail(true) runs.
		couponNumber = doctorBean.getPayBean().getCouponNumber();
		pricedjq = doctorBean.getPayBean().getPrice();
		type = doctorBean.getPayBean().getType();
		showpaydetail(true);
		return v;
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		// Flags 22 and 25 are handled the same way: a fresh CallBean with thadNo set to null is
		// filled from the result and attached to doctorBean. The super call comes afterwards, so
		// BasePay sees the updated doctorBean.
		if (body.getCode() == 1) {
			if (body.getFlag() == 22) {
				CallBean callBean = new CallBean();
				callBean.setThadNo(null);
				callBean = PaseUtil.getCallBean(body.getResult(), callBean);
				doctorBean.setCallBean(callBean);
			} else if (body.getFlag() == 25) {
				CallBean callBean = new CallBean();
				callBean.setThadNo(null);
				callBean = PaseUtil.getCallBean(body.getResult(), callBean);
				doctorBean.setCallBean(callBean);
			}
		}
		super.onSuccess(responseInfo, body);
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}

	TextView t_next;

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

		case R.id.layout_next:
			// The dialog text joins getTextpay() with payall and the yuan unit; the cancel button
			// does nothing.
			String payText = getTextpay();
			showDialog("确认支付", payText + payall + "元", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Selection 1 pays the computed paySingle directly, while selections 2
							// and 3 call the matching getPayId method with 1 or 2 respectively.
							if(doctorBean.getShowType()==1){
								if (getSelect() == 1) {
										reqPayIM(paySingle);

								} else if (getSelect() == 2) {

									getPayIdIM(1);
								} else if (getSelect() == 3) {
									getPayIdIM(2);
								}
							}else if(doctorBean.getShowType()==2){
								
								// Telephone payments also send the requested and missing minutes
								// as strings, for example "10" and "7.0" since payminute is a
								// float, together with the selected patient, description and phone
								// number.
								if (getSelect() == 1) {
										reqPayCall2(paySingle,expectTelephoneMinute+"",payminute+"",doctorBean.getPersonSelect().getPatientId(),doctorBean.getDesc(),doctorBean.getTel());

								} else if (getSelect() == 2) {

									getPayIdCall2(1,doctorBean.getPersonSelect().getPatientId(),expectTelephoneMinute+"",payminute+"",doctorBean.getDesc(),doctorBean.getTel());
								} else if (getSelect() == 3) {
									getPayIdCall2(2,doctorBean.getPersonSelect().getPatientId(),expectTelephoneMinute+"",payminute+"",doctorBean.getDesc(),doctorBean.getTel());
								}
							}else if(doctorBean.getShowType()==3){
								
								// Appointment payment by selection 1 sends payall rather than
								// paySingle, plus the patient and appointment ids; the other two
								// selections only pass the appointment id.
								if (getSelect() == 1) {
										reqPayYY(payall+"",doctorBean.getPersonSelect().getPatientId(),doctorBean.getYyBean().getAppointmentId());

								} else if (getSelect() == 2) {

									getPayIdYY(1,doctorBean.getYyBean().getAppointmentId());
								} else if (getSelect() == 3) {
									getPayIdYY(2,doctorBean.getYyBean().getAppointmentId());
								}
							}

						}
					});
			break;

		}

	}

}
