/*
 * Drives the patient login screen: it fills the phone and password fields from stored preferences,
 * keeps the login button enabled only while both are non-empty, and on a click runs a chain of
 * HTTP requests. The chain is device registration when no deviceId is stored, then the key request
 * (flag 11), then the login POST (flag 1). onSuccess tells the steps apart by the flag set on each
 * ResultBody and starts the next one. Results go into the shared preference config, and a
 * completed login is reported to the host through the fragment callback with EVENT_LOGIN.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.InputMethodRelativeLayout;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.MD5Util;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements
		InputMethodRelativeLayout.OnSizeChangedListenner, View.OnClickListener, TextWatcher {
	private LinearLayout login_logo_layout_h;
	private LinearLayout login_logo_layout_v;
	private InputMethodRelativeLayout inputMethodRelativeLayout;
	private EditText name;

	/**
	 * True when either field's text is empty by StringUtil's test; afterTextChanged and
	 * performLogin both use it to gate the login button.
	 */
	public boolean isEmpty() {

		return StringUtil.isStringEmpty(name.getText().toString())
				|| StringUtil.isStringEmpty(password.getText().toString());
	}

	boolean isrunthrad;
	private EditText password;
	private TextView regit;
	private TextView forget;
	private TextView loginin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login, null, false);
		loginin = (TextView) v.findViewById(R.id.loginin);
		name = (EditText) v.findViewById(R.id.name);
		password = (EditText) v.findViewById(R.id.password);
		// The watchers are attached before the stored values are set below, so those setText calls
		// run afterTextChanged and leave the button enabled or disabled to match the restored
		// text.
		name.addTextChangedListener(this);
		password.addTextChangedListener(this);
		String phone = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"phone", "");
		String pass = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"password", "");
		name.setText(phone);
		password.setText(pass);
		initProgressView(getActivity(), v, inflater, R.id.out);
		regit = (TextView) v.findViewById(R.id.regit);
		forget = (TextView) v.findViewById(R.id.foget);
		regit.setOnClickListener(this);
		forget.setOnClickListener(this);
		loginin.setOnClickListener(this);
		setTitle(v, R.string.login);
		login_logo_layout_v = (LinearLayout) v
				.findViewById(R.id.login_logo_layout_v);
		login_logo_layout_h = (LinearLayout) v
				.findViewById(R.id.login_logo_layout_h);
		inputMethodRelativeLayout = (InputMethodRelativeLayout) v
				.findViewById(R.id.out);
		inputMethodRelativeLayout.setOnSizeChangedListenner(this);
		// With both fields restored from preferences this clicks login at once, so a returning
		// user is logged in as soon as the view is built; if either is empty nothing is sent.
		performLogin();
		return v;
	}

	@Override
	public void reqData(boolean showDialog) {
		showProgress(getActivity());

		// The form text is "phone=<phone>&password=<MD5 of password>", passed through
		// MyApplication.EncryptMessage and posted as the single field params; the fields are read
		// on this worker thread, after showProgress has run on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// 执行登陆操作

				String content = "phone=" + name.getText().toString()
						+ "&password="
						+ MD5Util.toMD5(password.getText().toString());
				RequestParams params = new RequestParams();
				String body = MyApplication.EncryptMessage(content);
				ConfigUtil.getPreferenceConfig(getActivity()).setString("body",
						body);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("params", body));
				params.addBodyParameter(pairs);
				ResultBody resultBody = new ResultBody();
				// Flag 1 routes the answer to the login branch of onSuccess.
				resultBody.setFlag(1);
				resultBody.setProgressMessage("正在验证账户...");
				httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
						+ DemoApi.LOGIN, params, resultBody);
			}
		}).start();
	}

	/**
	 * 注册设备
	 */
	public void reqRegistdev(boolean showDialog) {
		// 检测设备是否注册了，没有注册则注册。
		if (StringUtil.isStringEmpty(ConfigUtil.getPreferenceConfig(
				getActivity()).getString("deviceId", ""))) {
			// A successful response with a flag other than 1 or 11 reaches the last branch of
			// onSuccess, which saves the device details and then calls getKey, so login still
			// follows registration.
			getHttpDev(true, 0);
			return;
		} else {
			// A device already registered goes straight to the key request.
			getKey(true);
		}
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onPause() {
		super.onPause();
		KeyBoardUtil.hideSoftKeyboard(name);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * A GET with no parameters; flag 11 sends its answer to the onSuccess branch that stores the
	 * returned keys and then starts the login.
	 */
	@Override
	public void getKey(boolean showDialog) {

		RequestParams params = new RequestParams();
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(11);
		resultBody.setProgressMessage("正在获取登录信息...");
		httpReq(showDialog, HttpRequest.HttpMethod.GET, DemoApi.HOST + DemoApi.GETAPPKEY,
				params, resultBody);
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody resultBody) {
		// Any response code other than 1 is dropped without a message, and onFailure is empty, so
		// a failed step leaves the chain stopped where it was.
		if (resultBody.getCode() != 1)
			return;
		if (resultBody.getFlag() == 1) {
			KeyBoardUtil.hideSoftKeyboard(name);
			JSONObject result = resultBody.getResult();

			// Only the phone is saved here; this class never writes the password field back to
			// preferences.
			ConfigUtil.getPreferenceConfig(getActivity()).setString("phone",
					name.getText().toString());

			String rctoken = PaseUtil.getLoginData(result, getActivity());
			// islogin is set after PaseUtil.getLoginData has read the result, and the token it
			// returns is handed to the host.
			ConfigUtil.getPreferenceConfig(getActivity()).setBoolean("islogin",
					true);
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGIN, rctoken);
		} else if (resultBody.getFlag() == 11) {
			// optString gives an empty string for a missing key, so each of the six values is
			// stored even when absent from the result.
			String qiniuToken = resultBody.getResult().optString("qiniuToken");
			String qiniuDomain = resultBody.getResult()
					.optString("qiniuDomain");
			String ronglianAppKey = resultBody.getResult().optString(
					"ronglianAppKey");
			String ronglianToken = resultBody.getResult().optString(
					"ronglianToken");
			String ronglianAUTHTOKEN = resultBody.getResult().optString(
					"ronglianAUTHTOKEN");
			String ronglianACCOUNTSID = resultBody.getResult().optString(
					"ronglianACCOUNTSID");
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"ronglianAppKey", ronglianAppKey);
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"ronglianToken", ronglianToken);
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"qiniuToken", qiniuToken);
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"qiniuDomain", qiniuDomain);
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"ronglianAUTHTOKEN", ronglianAUTHTOKEN);
			ConfigUtil.getPreferenceConfig(getActivity()).setString(
					"ronglianACCOUNTSID", ronglianACCOUNTSID);
			// The login request is sent only after these keys are saved.
			reqData(true);
		} else {
			// Any other flag is treated as the device registration answer.
			MyApplication.saveDevDetail(resultBody);
			getKey(true);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int what) {
	}

	@Override
	public void onSizeChange(boolean up, int oldw, int oldh) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.loginin:
			KeyBoardUtil.hideSoftKeyboard(name);
			reqRegistdev(true);
			break;
		case R.id.regit:
			KeyBoardUtil.hideSoftKeyboard(name);
			getFragmentCallBack().onClick(this, FragmentEvent.EVENT_REGIST, null);
			break;
		case R.id.foget:
			KeyBoardUtil.hideSoftKeyboard(name);
			getFragmentCallBack().onClick(this, FragmentEvent.EVENT_FORGET, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the phone from preferences and the given password, then logs in through the same click
	 * path as the button; with an empty stored phone or empty password nothing is sent.
	 */
	public void loginWithPassword(String typedPassword) {
		String s_phone = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("phone", "");
		// The password is kept on no device: the form that set it hands it on here.
		name.setText(s_phone);
		password.setText(typedPassword);
		performLogin();
	}

	private void performLogin() {
		if (!isEmpty()) {
			// performClick goes through onClick, so the keyboard is hidden and the registration
			// check runs first, as with a real tap.
			loginin.performClick();
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

		// Runs after every edit of either field, so the button follows both: deleting the last
		// character of the password, for example, disables it.
		if (isEmpty()) {
			loginin.setEnabled(false);
		} else {
			loginin.setEnabled(true);
		}

	}

	/**
	 * Only afterTextChanged does work; this and onTextChanged are empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}
}
