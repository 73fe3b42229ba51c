/*
 * Drives a password-recovery screen with a phone field, a verification-code field, a button that
 * requests a code and a next button that checks it. Text watchers keep each button enabled only
 * while its input is non-empty. Requesting a code first makes sure a device id is stored, then
 * posts the encrypted phone number. Every server reply comes back through onSuccess, where the
 * flag set on the request (2 for the code request, 8 for the code check) decides the next step. A
 * successful code request starts a 30-tick countdown on a Timer whose ticks are posted to the UI
 * thread, and cancleTime both stops it and restores the button.
 */
package com.garvelor.patient.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PhoneUtils;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FogetPasswordFragment extends BaseFragment implements
		View.OnClickListener, TextWatcher {
	EditText phone, code;
	TextView getCode;
	DecimalFormat formatter = new DecimalFormat("000000");
	Random random = new Random();
	private TextView next;

	/**
	 * True when either field is empty; checkEmpty uses it to decide whether next is enabled.
	 */
	public boolean isempty() {
		return StringUtil.isStringEmpty(phone.getText().toString())
				|| StringUtil.isStringEmpty(code.getText().toString());

	}

	/**
	 * Runs from both fields' watchers and once at view creation, so next stays disabled until both
	 * phone and code hold text.
	 */
	protected void checkEmpty() {
		if (isempty()) {
			next.setEnabled(false);
		} else {
			next.setEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forget_password, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		getCode = (TextView) v.findViewById(R.id.getCode);
		code = (EditText) v.findViewById(R.id.code);
		code.setEnabled(true);

		code.addTextChangedListener(this);
		phone = (EditText) v.findViewById(R.id.phone);
		// The phone field gets its own watcher because a phone change must update both buttons,
		// while the code field only affects next.
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEmpty();
				checkphone();

			}
		});
		getCode.setOnClickListener(this);

		setTitle(v, "忘记密码");
		initBack(v);
		next = (TextView) v.findViewById(R.id.next);
		next.setOnClickListener(this);

		// Sets the starting state of both buttons; this must come after next is looked up, because
		// checkEmpty dereferences it.
		checkEmpty();
		checkphone();
		return v;
	}

	/**
	 * Enables the code button and switches its color only while the phone field has text; the
	 * mobile-number format is checked later, on click.
	 */
	private void checkphone() {
		if (StringUtil.isStringEmpty(phone.getText().toString())) {
			getCode.setTextColor(getResources().getColor(R.color.set_text));
			getCode.setEnabled(false);
		} else {
			getCode.setEnabled(true);
			getCode.setTextColor(getResources().getColor(
					R.color.bg_red_unselect));
		}
	}

	@Override
	public void reqData(boolean showDialog) {
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		// Only code 1 replies are acted on; other codes, and failures (onFailure is empty), leave
		// the screen as it is.
		if (body.getCode() == 1) {
			if (body.getFlag() == 2) {
				ToastUtil.showToastCenter(getActivity(), body.getMessage());
				startTime();
			} else if (body.getFlag() == 8) {
				// The code check passed: this screen is popped and the entered phone number is
				// handed to the callback with EVENT_OK.
				getFragmentManager().popBackStack();
				fragmentCallBack.onClick(this,
						FragmentEvent.EVENT_OK, phone.getText()
								.toString());
			}else{
				// Any other flag: the reply's device details are stored and the code request is
				// sent again.
				MyApplication.saveDevDetail(body);
				reqGetCode(true);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String message, int flag) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer here keeps further ticks from touching views after the fragment is
		// destroyed.
		cancleTime();
	}

	/**
	 * Sends phone and code as plain form parameters, unlike reqGetCode; flag 8 routes the reply to
	 * the pop-back branch of onSuccess.
	 */
	public void reqIsCodeTrue(boolean showDialog) {
		RequestParams requestParams = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("phone", phone.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("verificationCode", code
				.getText().toString()));
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody body = new ResultBody();
		body.setFlag(8);
		body.setProgressMessage("正在检查验证码是否正确...");
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.CHECKVERIFICATIONCODE, requestParams, body);
	}

	/**
	 * Resets the button through checkphone, so after a countdown it is enabled only if the phone
	 * field still has text; with no timer running it only resets the button.
	 */
	public void cancleTime() {
		checkphone();
		getCode.setText("获取验证码");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	Timer timer;

	/**
	 * Any running countdown is cancelled first so two timers never tick at once. Ticks run at 0 ms
	 * and then every 1000 ms: the first shows 30 and drops count to 29, and the tick that shows 1
	 * drops count to 0 and cancels, so 30 labels appear over about 29 seconds.
	 */
	public void startTime() {
		cancleTime();
		if (timer == null) {
			timer = new Timer();
		}
		count = 30;

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so view changes are posted through
				// handler to the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						getCode.setEnabled(false);
						getCode.setTextColor(getResources().getColor(
								R.color.set_text));
						getCode.setText(count + "秒后重发");
						count--;
						if (count <= 0) {
							cancleTime();
						}
					}
				});

			}
		}, 0, 1000);

	}

	/**
	 * Shared countdown value, reset to 30 by startTime and decremented only inside the posted tick
	 * runnables.
	 */
	int count = 30;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:

			// An empty phone gets one toast, a number PhoneUtils.isMobile accepts goes on to the
			// request, and anything else gets a format toast.
			if (StringUtil.isStringEmpty(phone.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "手机号码不能为空");
			} else if (PhoneUtils.isMobile(phone.getText().toString())) {
				reqRegistdev(true);
			} else {
				ToastUtil.showToastCenter(getActivity(), "请输入正确手机号码");
			}
			break;
		case R.id.next:
			reqIsCodeTrue(true);
			break;

		default:
			break;
		}
	}

	/**
	 * A device id in preferences is needed before the code request; with none, getHttpDev is
	 * called instead, and with one the code is requested right away.
	 */
	public void reqRegistdev(boolean showDialog) {
		SharedPreferences preferences = ConfigUtil
				.getPreferenceConfig(getActivity());
		if (StringUtil.isStringEmpty(preferences
				.getString("deviceId", ""))) {
			getHttpDev(true,0);
		} else {
			reqGetCode(true);
		}

	}

	public void reqGetCode(boolean showDialog) {
		showProgress(getActivity());

		// The progress view is shown on the calling thread, then the parameters are built and
		// encrypted on a new thread before the request is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("phone", phone.getText().toString());
			
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The phone map is turned into a string by getAESString and passed through
				// MyApplication.EncryptMessage; the server receives only this single params field.
				nameValuePairs.add(new BasicNameValuePair("params",MyApplication.EncryptMessage(getAESString(hashMap)) ));
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter(nameValuePairs);
				ResultBody body = new ResultBody();
				// Flag 2 makes onSuccess show the server message and start the countdown.
				body.setFlag(2);
				body.setProgressMessage("正在获取验证码");
				httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
						+ DemoApi.CHECKUSERPHONEEXISTS, requestParams, body);

			}
		}).start();

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkEmpty();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
