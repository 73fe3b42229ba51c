/*
 * Runs the sign-up screen: a form whose register button stays disabled until every field is filled
 * and the agreement box is ticked, plus an SMS-code button with a 30-second countdown. A code
 * request goes through reqRegistdev, which fetches device details first when no deviceId is stored
 * and otherwise calls reqGetCode. Registering first checks the entered code with reqIsCodeTrue,
 * and only that check's success starts reqData, which posts the encrypted profile. Every server
 * reply arrives in onSuccess and is routed by the flag its request set on the ResultBody. The
 * timer and count are shared by startTime and cancleTime and stopped in onDestroy.
 */
package com.garvelor.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.ServiceActivity;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.date.TimePickerUtil;
import com.garvelor.patient.util.PhoneUtils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.MD5Util;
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

public class RegistFragment extends BaseFragment implements View.OnClickListener,TextWatcher {

	private TextView regit,about;
	EditText phone, code;
	DecimalFormat formatter = new DecimalFormat("000000");
	Random random = new Random();
	EditText password, password_sure, name, birth_address;
	private TextView birth_day;
	RadioButton sex_man,sex_woman;
	CheckBox checkBox;
	Timer timer;
	/**
	 * Seconds left in the resend countdown; startTime resets it to 30 and each timer tick shows
	 * it, then decrements it.
	 */
	int count = 30;
	private TextView getCode;
	/**
	 * Returns true when any of the seven text fields is blank or the agreement box is unticked;
	 * checkEmpty turns this into the register button's enabled state. It does not compare the two
	 * passwords, which the register click does.
	 */
	public boolean isempty() {
		if (StringUtil.isStringEmpty(phone.getText().toString())) {
			return true;
		}
		if (StringUtil.isStringEmpty(code.getText().toString())) {
			return true;
		}
		if (StringUtil.isStringEmpty(password.getText().toString())) {
			return true;
		}
		if (StringUtil.isStringEmpty(password_sure.getText().toString())) {
			return true;
		}
		if (StringUtil.isStringEmpty(name.getText().toString())) {
			return true;
		}
		if (StringUtil.isStringEmpty(birth_address.getText().toString())) {
			return true;
		}

		if (StringUtil.isStringEmpty(birth_day.getText().toString())) {
			return true;
		}
		if(!checkBox.isChecked()){
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.regist, null, false);
		initProgressView(getActivity(), view, inflater, R.id.out);
		checkBox=(CheckBox) view.findViewById(R.id.checkBox);
		// Ticked by default, so at first only the empty text fields keep register disabled;
		// unticking shows a warning and disables register through checkEmpty.
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isChecked){
					ToastUtil.showToastCenter(getActivity(), "请同意《用户服务与隐私协议》，否则不能注册！");
				}
				checkEmpty();
			}
		});
		
		about=(TextView) view.findViewById(R.id.about);
		about.setOnClickListener(this);
		regit = (TextView) view.findViewById(R.id.regist);
		getCode = (TextView) view.findViewById(R.id.getCode);
		sex_man = (RadioButton) view.findViewById(R.id.sex_man);

		getCode.setOnClickListener(this);
		regit.setOnClickListener(this);
		phone = (EditText) view.findViewById(R.id.phone);

		code = (EditText) view.findViewById(R.id.code);
		code.setEnabled(true);
		password = (EditText) view.findViewById(R.id.password);
		password_sure = (EditText) view.findViewById(R.id.password_sure);
		name = (EditText) view.findViewById(R.id.name);
		birth_address = (EditText) view.findViewById(R.id.birth_address);
		birth_day = (TextView) view.findViewById(R.id.birth_day);
		birth_day.setOnClickListener(this);
		// The phone field has its own watcher because, besides checkEmpty, it must also enable or
		// grey out the code button through checkphone.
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
		// The fragment itself watches the other text fields; birth_day is a TextView filled by the
		// date picker, whose callback calls checkEmpty instead.
		code.addTextChangedListener(this);
		password.addTextChangedListener(this);
		password_sure.addTextChangedListener(this);
		name.addTextChangedListener(this);
		birth_address.addTextChangedListener(this);

		setTitle(view, "注册");
		initBack(view);
		// Run once so both buttons start in the right state before the user types anything.
		checkEmpty();
		checkphone();
		return view;
	}
	
	/**
	 * Enables the code button only for a non-blank phone, changing its colour to match; cancleTime
	 * also calls this so the button returns to this state when a countdown ends.
	 */
	private void checkphone(){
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
	public void reqData(final boolean showDialog) {

		showProgress(getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> mapHashMap = new HashMap<String, String>();
				mapHashMap.put("phone", phone.getText().toString());
				mapHashMap.put("password", MD5Util.toMD5(password.getText()
						.toString()));
				mapHashMap.put("city", birth_address.getText().toString());
				mapHashMap.put("birthDate", birth_day.getText().toString());

				// Any state other than sex_man checked, including neither radio button checked,
				// sends gender "1".
				if (sex_man.isChecked()) {
					mapHashMap.put("gender", "0");
				} else {
					mapHashMap.put("gender", "1");
				}
				mapHashMap.put("nickname", name.getText().toString());

				// A non-empty push client id refreshes the stored cid. Reading it back means an
				// earlier stored id is sent when the push service has none yet, and an empty
				// string when none was ever stored.
				String cid = PushManager.getInstance().getClientid(
						getActivity());
				if (!StringUtil.isStringEmpty(cid)) {
					ConfigUtil.getPreferenceConfig(getActivity()).setString(
							"cid", cid);
				}
				cid = ConfigUtil.getPreferenceConfig(getActivity()).getString(
						"cid", "");
				mapHashMap.put("clientId", cid);
				RequestParams params = new RequestParams();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String text = getAESString(mapHashMap);
				text = MyApplication.EncryptMessage(text);
				nameValuePairs.add(new BasicNameValuePair("params", text));
				params.addBodyParameter(nameValuePairs);
				ResultBody resultBody = new ResultBody();
				resultBody.setFlag(1);
				httpReq(
						showDialog,
						HttpRequest.HttpMethod.POST,
						DemoApi.HOST + DemoApi.INSERTREGISTERAPPUSER, params,
						resultBody);
			}
		}).start();
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody resultBody) {
		// flag 1: registered, 8: code verified, 2: code sent, otherwise device info received
		if (resultBody.getCode() == 1) {
			// Stores the phone and fires EVENT_REGIST at once, while a dialog that can only be
			// closed by its button is shown; that button later pops this fragment and sends
			// EVENT_OK with the password text.
			if (resultBody.getFlag() == 1) {
				ConfigUtil
						.getPreferenceConfig(getActivity())
						.setString("phone", phone.getText().toString());
				new AlertDialog.Builder(getActivity())
						.setTitle("注册成功")
						.setMessage("恭喜注册成为示例应用用户，感谢您的支持！")
						.setCancelable(false)
						.setNeutralButton("登录",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										getFragmentManager().popBackStack();
										getFragmentCallBack().onClick(
												RegistFragment.this, FragmentEvent.EVENT_OK, password.getText().toString());
									}
								}).create().show();
				getFragmentCallBack().onClick(this, FragmentEvent.EVENT_REGIST, null);
			} else if (resultBody.getFlag() == 8) {
				// The code check passed, so the registration request goes out now.
				reqData(true);
			} 
			else if (resultBody.getFlag()==2){
				ToastUtil.showToastCenter(getActivity(), resultBody.getMessage());
				// The code was sent, so the resend countdown starts and the button stays disabled
				// until it ends.
				startTime();
				
			}else {
				// Any other successful flag is handled as the device-details reply: the details
				// are saved and the code request follows, finishing the path reqRegistdev starts
				// when no deviceId is stored.
				MyApplication.saveDevDetail(resultBody);
				reqGetCode(true);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown timer so it does not keep firing after the fragment is gone.
		cancleTime();
	}
	
	/**
	 * Ends a countdown: restores the code button's state and colour from the phone field, resets
	 * its label and cancels the timer. Also works when no timer is running, which startTime relies
	 * on.
	 */
	public void cancleTime(){
		checkphone();
		getCode.setText("获取验证码");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void startTime(){
		// Cancelling first drops any countdown already running, so repeated code requests never
		// leave two timers; timer is then always null and a new one is made.
		cancleTime();
		if (timer == null) {
			timer = new Timer();
		}
		count = 30;
		// Fires at once and then every 1000 ms, each tick posted through handler. The first tick
		// shows 30 and leaves 29; the tick that shows 1 brings count to 0 and calls cancleTime, so
		// the label counts 30 down to 1 over about 30 seconds.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			// The number is validated before any request: a blank or non-mobile number only shows
			// a toast.
			if (StringUtil.isStringEmpty(phone.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "手机号码不能为空");
			} else {
				if (PhoneUtils.isMobile(phone.getText().toString())) {
					reqRegistdev(true);
				} else {
					ToastUtil.showToastCenter(getActivity(), "请输入正确手机号码");
				}
			}
			break;
		case R.id.birth_day:
			String birth = birth_day.getText().toString();
			TimePickerUtil.showDatePicker(getActivity(), birth, new boolean[] {
					true, true, true }, new TimePickerUtil.CallBack() {

				@Override
				public void ok(String curtime) {
					birth_day.setText(curtime);
					checkEmpty();
				}
			});
			break;
		case R.id.about:
			KeyBoardUtil.hideSoftKeyboard(name);
			startActivity(new Intent(getActivity(), ServiceActivity.class));
			break;
		case R.id.regist:
			// Mismatched passwords stop here; a match starts only the code check, and registration
			// follows that check's success.
			if (password.getText().toString()
					.equals(password_sure.getText().toString())) {
				reqIsCodeTrue(true);
			} else {
				ToastUtil.showToastCenter(getActivity(), R.string.passwordeero);
			}
			break;
		}
	}

	/**
	 * Posts the phone and entered code as plain form fields, unlike the encrypted params of the
	 * other two requests; flag 8 sends the reply on to reqData.
	 */
	public void reqIsCodeTrue(boolean isShow) {

		RequestParams params = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phone", phone.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("verificationCode", code
				.getText().toString()));
		params.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(8);
		resultBody.setProgressMessage("正在检查验证码是否正确...");
		httpReq(isShow, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.CHECKVERIFICATIONCODE, params, resultBody);
	}

	/**
	 * Asks the server to send a code to the phone, encrypting the one-field map the same way
	 * reqData does; flag 2 makes onSuccess show the message and start the countdown.
	 */
	public void reqGetCode(final boolean isShow) {
		showProgress(getActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> mapHashMap = new HashMap<String, String>();
				mapHashMap.put("phone", phone.getText().toString());

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String string = getAESString(mapHashMap);
				nameValuePairs.add(new BasicNameValuePair("params",
						MyApplication.EncryptMessage(string)));
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter(nameValuePairs);
				ResultBody resultBody = new ResultBody();
				resultBody.setFlag(2);
				resultBody.setProgressMessage("正在获取验证码...");
				httpReq(
						isShow,
						HttpRequest.HttpMethod.POST,
						DemoApi.HOST + DemoApi.CHECKREGISTERUSERPHONE,
						requestParams, resultBody);
			}
		}).start();
	}

	/**
	 * Fetches device details through getHttpDev when no deviceId is stored, and otherwise asks for
	 * the code directly; both branches pass true whatever isshow is.
	 */
	public void reqRegistdev(boolean isshow) {
		String deviceId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("deviceId", "");
		if (StringUtil.isStringEmpty(deviceId)) {
			getHttpDev(true, 0);
		} else {
			reqGetCode(true);
		}
	}

	protected void checkEmpty() {
		if (isempty()) 
			regit.setEnabled(false);
		 else 
			regit.setEnabled(true);
		 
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
