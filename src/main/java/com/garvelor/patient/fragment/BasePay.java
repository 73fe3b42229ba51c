package com.garvelor.patient.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garvelor.patient.DemoApi;
import com.garvelor.patient.bean.CallBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付基类。Shows the pay options (1 balance, 2 and 3 the pay channel), pays from the balance
 * (flag 25) or gets a trade number (flag 33, tag 1 or 2) and hands it to the pay channel. A paid
 * order ends in onPaysucc. The subclasses find the views below in their own layouts.
 */
public abstract class BasePay extends BaseFragment {

	/** The channel's status for a completed payment. */
	static final String PAID = "9000";

	TextView ye_content, ye_title, pay_content, pay_tt, ye_content2, ye_title2, pay_content2, pay_tt2, pay_other;
	RadioButton radioButton1, radioButton2, radioButton3;
	LinearLayout layout_pay1, layout_pay2, layout_pay3;

	public float yuer;// 余额
	public float paySingle;// 数量金额
	public float payall;// 总金额
	public String couponNumber;// 代金券编号
	public String pricedjq;// 代金券额度
	public String type;// 代金券类型

	private int select;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Flags 22 (VIP package) and 25 (balance) with code 1 are paid orders. Flag 33 carries the
	 * trade number for the pay channel. Other flags belong to the subclasses.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		if (body.getCode() != 1) {
			return;
		}
		switch (body.getFlag()) {
		case 22:
		case 25:
			onPaysucc(PAID, 0);
			break;
		case 33:
			String tradeNo = body.getResult() == null ? "" : body.getResult().optString("tradeNo");
			if (StringUtil.isStringEmpty(tradeNo)) {
				ToastUtil.showToastCenter(getActivity(), "获取支付订单失败");
			} else {
				payByChannel(tradeNo, payall, body.getTag(), body.getObj());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called once an order is paid. tag is 0 for the balance or package, 1 or 2 for the channel.
	 */
	public void onPaysucc(String resultStatus, int tag) {
	}

	/**
	 * The pay-result broadcast carries no status, so it cannot confirm a payment; it only ends the
	 * wait.
	 */
	@Override
	public void onWXpayResult() {
		removeProgress();
	}

	/**
	 * Fills the pay block from yuer, paySingle and pricedjq and computes payall. With useBalance
	 * false the balance option is hidden (recharge).
	 */
	public void showpaydetail(boolean useBalance) {
		float djq = getDjq();
		payall = paySingle - djq;
		if (payall < 0) {
			payall = 0;
		}
		payall = round(payall);
		setText(ye_title, "账户余额");
		setText(ye_content, yuer + "元");
		setText(pay_tt, "服务金额");
		setText(pay_content, paySingle + "元");
		setText(ye_title2, "代金券");
		setText(ye_content2, djq > 0 ? "-" + djq + "元" : "无可用代金券");
		setText(pay_tt2, "应付金额");
		setText(pay_content2, payall + "元");

		if (layout_pay1 != null) {
			layout_pay1.setVisibility(useBalance ? View.VISIBLE : View.GONE);
			layout_pay1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(1);
				}
			});
		}
		setRadioClick(radioButton1, 1);
		setRadioClick(radioButton2, 2);
		setRadioClick(radioButton3, 3);

		if (select == 0 || (select == 1 && (!useBalance || yuer < payall))) {
			select(useBalance && yuer >= payall ? 1 : 2);
		} else {
			select(select);
		}
	}

	/**
	 * 1 balance, 2 and 3 the pay channel. The balance is refused when it does not cover payall.
	 */
	public void select(int which) {
		if (which == 1 && yuer < payall) {
			ToastUtil.showToastCenter(getActivity(), "账户余额不足，请选择其他支付方式");
			if (select == 0 || select == 1) {
				select = 2;
			}
		} else {
			select = which;
		}
		if (radioButton1 != null) {
			radioButton1.setChecked(select == 1);
		}
		if (radioButton2 != null) {
			radioButton2.setChecked(select == 2);
		}
		if (radioButton3 != null) {
			radioButton3.setChecked(select == 3);
		}
		if (select == 1) {
			setText(pay_other, "支付后余额" + round(yuer - payall) + "元");
		} else {
			setText(pay_other, "需在线支付" + payall + "元");
		}
	}

	public int getSelect() {
		return select;
	}

	/** The confirm text; the callers add payall + "元". */
	public String getTextpay() {
		if (select == 1) {
			return "确认使用余额支付";
		}
		return "确认使用在线支付";
	}

	/** 余额支付图文咨询 */
	public void reqPayIM(float amount) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("price", amount + ""));
		payByBalance(DemoApi.PAIDTEXTCONSULTBYACCOUNTBALANCE, list);
	}

	/** 余额支付电话咨询 */
	public void reqPayCall(float amount, String expectMinute, String patientId, String desc, String phone) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("price", amount + ""));
		list.add(new BasicNameValuePair("expectTelephoneMinute", expectMinute));
		list.add(new BasicNameValuePair("patientId", patientId));
		list.add(new BasicNameValuePair("conditionDescription", desc));
		list.add(new BasicNameValuePair("telephone", phone));
		payByBalance(DemoApi.PAIDTELEPHONECONSULTBYACCOUNTBALANCE, list);
	}

	/** 余额支付套餐不足的电话时长 */
	public void reqPayCall2(float amount, String expectMinute, String payMinute, String patientId, String desc, String tel) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("price", amount + ""));
		list.add(new BasicNameValuePair("expectTelephoneMinute", expectMinute));
		list.add(new BasicNameValuePair("payTelephoneMinute", payMinute));
		list.add(new BasicNameValuePair("patientId", patientId));
		list.add(new BasicNameValuePair("conditionDescription", desc));
		list.add(new BasicNameValuePair("telephone", tel));
		payByBalance(DemoApi.paidAdditionalTelephoneConsultByAccountBalance, list);
	}

	/** 余额支付预约 */
	public void reqPayYY(String amount, String patientId, String appointmentId) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("price", amount));
		list.add(new BasicNameValuePair("patientId", patientId));
		list.add(new BasicNameValuePair("appointmentId", appointmentId));
		payByBalance(DemoApi.PAIDAPPOINTMENTBYACCOUNTBALANCE, list);
	}

	public void getPayIdIM(int tag) {
		reqTradeNo(tag, "1", null, getPayParams());
	}

	public void getPayIdCall(int tag, String expectMinute, String patientId, String desc, String phone) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("expectTelephoneMinute", expectMinute));
		list.add(new BasicNameValuePair("patientId", patientId));
		list.add(new BasicNameValuePair("conditionDescription", desc));
		list.add(new BasicNameValuePair("telephone", phone));
		reqTradeNo(tag, "2", expectMinute, list);
	}

	public void getPayIdCall2(int tag, String patientId, String expectMinute, String payMinute, String desc, String tel) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("expectTelephoneMinute", expectMinute));
		list.add(new BasicNameValuePair("payTelephoneMinute", payMinute));
		list.add(new BasicNameValuePair("patientId", patientId));
		list.add(new BasicNameValuePair("conditionDescription", desc));
		list.add(new BasicNameValuePair("telephone", tel));
		reqTradeNo(tag, "4", expectMinute, list);
	}

	public void getPayIdYY(int tag, String appointmentId) {
		List<NameValuePair> list = getPayParams();
		list.add(new BasicNameValuePair("appointmentId", appointmentId));
		reqTradeNo(tag, "6", null, list);
	}

	/** userId, doctorId and the coupon when there is one. */
	private List<NameValuePair> getPayParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		list.add(new BasicNameValuePair("userId", userId));
		list.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		if (!StringUtil.isStringEmpty(couponNumber)) {
			list.add(new BasicNameValuePair("couponNumber", couponNumber));
		}
		return list;
	}

	private void payByBalance(String path, List<NameValuePair> list) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(list);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(25);
		resultBody.setProgressMessage("正在支付...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + path, requestParams, resultBody);
	}

	/**
	 * GETTRADENO with the order type (1 text, 2 call, 4 additional call, 6 appointment). For a call,
	 * callMinute rides in obj so the paid order can carry a CallBean.
	 */
	private void reqTradeNo(int tag, String orderType, String callMinute, List<NameValuePair> list) {
		list.add(new BasicNameValuePair("type", orderType));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(list);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(33);
		resultBody.setTag(tag);
		resultBody.setObj(callMinute);
		resultBody.setProgressMessage("正在获取支付订单...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETTRADENO, requestParams, resultBody);
	}

	/**
	 * Runs the channel on a worker thread and handles its answer on the main thread: "9000" is
	 * paid, anything else is a payment not made.
	 */
	private void payByChannel(final String tradeNo, float amount, final int tag, final String callMinute) {
		final Activity activity = getActivity();
		final String orderInfo = getOrderInfo(tradeNo, amount);
		showProgress(activity, "正在支付...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = new PayTask(activity).pay(orderInfo, true);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isAdded()) {
							return;
						}
						removeProgress();
						String resultStatus = getResultStatus(answer);
						if (PAID.equals(resultStatus)) {
							if (callMinute != null && doctorBean != null) {
								CallBean callBean = new CallBean();
								callBean.setThadNo(tradeNo);
								callBean.setExpectTelephoneMinute(callMinute);
								doctorBean.setCallBean(callBean);
							}
							onPaysucc(resultStatus, tag);
						} else {
							ToastUtil.showToastCenter(getActivity(), "支付未完成");
						}
					}
				});
			}
		}).start();
	}

	private String getOrderInfo(String tradeNo, float amount) {
		String partner = ConfigUtil.getPreferenceConfig(getActivity()).getString("alipayPartner", "");
		String seller = ConfigUtil.getPreferenceConfig(getActivity()).getString("alipaySeller", "");
		return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"订单支付\"&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\"";
	}

	/** Reads the value of resultStatus={...} from the channel's answer. */
	private static String getResultStatus(String answer) {
		if (answer == null) {
			return "";
		}
		for (String part : answer.split(";")) {
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return "";
	}

	private float getDjq() {
		if (StringUtil.isStringEmpty(pricedjq)) {
			return 0;
		}
		try {
			return Float.valueOf(pricedjq);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float round(float f) {
		return Math.round(f * 100) / 100f;
	}

	private void setRadioClick(RadioButton radioButton, final int which) {
		if (radioButton != null) {
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(which);
				}
			});
		}
	}

	private static void setText(TextView textView, String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
}
