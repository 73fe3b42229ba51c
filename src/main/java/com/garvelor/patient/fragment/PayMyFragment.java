package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 余额充值。The amount is paid through the pay channel only (options 2 and 3); the balance itself is
 * credited by the server when the channel notifies it.
 */
public class PayMyFragment extends BasePay implements View.OnClickListener {

	private EditText edit_money;
	private TextView t_next;

	public void setYuer(float yuer) {
		this.yuer = yuer;
	}

	/**
	 * Only a paid recharge closes the screen.
	 */
	@Override
	public void onPaysucc(String resultStatus, int tag) {
		super.onPaysucc(resultStatus, tag);
		fragmentCallBack.onClick(this, 2, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.paymy, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		setTitle(v, "余额充值");
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		ye_title = (TextView) v.findViewById(R.id.ye_title);
		ye_content = (TextView) v.findViewById(R.id.ye_content);
		edit_money = (EditText) v.findViewById(R.id.edit_money);
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);

		radioButton2 = (RadioButton) v.findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) v.findViewById(R.id.radioButton3);
		layout_pay2 = (LinearLayout) v.findViewById(R.id.layout_pay2);
		layout_pay3 = (LinearLayout) v.findViewById(R.id.layout_pay3);
		layout_pay2.setOnClickListener(this);
		layout_pay3.setOnClickListener(this);

		// No balance option for a recharge: this shows the balance and selects option 2.
		showpaydetail(false);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pay2:
			select(2);
			break;
		case R.id.layout_pay3:
			select(3);
			break;
		case R.id.t_next:
			KeyBoardUtil.hideSoftKeyboard(edit_money);
			float amount = getAmount();
			if (amount <= 0) {
				ToastUtil.showToastCenter(getActivity(), "请输入充值金额");
				return;
			}
			payall = amount;
			getPayId(getSelect() == 3 ? 2 : 1);
			break;
		default:
			break;
		}
	}

	/** The entered amount rounded to cents; 0 when empty or not a number. */
	private float getAmount() {
		String s = edit_money.getText().toString().trim();
		try {
			return Math.round(Float.valueOf(s) * 100) / 100f;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Requests a trade number for a recharge: type "7" with the amount as price. The response comes
	 * back under flag 33 with the tag of the chosen channel.
	 */
	private void getPayId(int tag) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("price", payall + ""));
		nameValuePairs.add(new BasicNameValuePair("type", "7"));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(33);
		resultBody.setTag(tag);
		resultBody.setProgressMessage("正在获取支付订单...");
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETTRADENO,
				requestParams, resultBody);
	}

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
}
