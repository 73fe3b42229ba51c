/*
 * Lets the user set a new password for a phone number and reports the result to the host. Both
 * password fields share one TextWatcher, so the confirm button stays disabled until both are
 * non-empty. Tapping it checks that they match, then reqChange sends the hashed, encrypted
 * request. On a success code, onSuccess saves the phone and shows a dialog whose button pops the
 * back stack and hands the typed password to the callback with EVENT_OK. setPhone must be called
 * before the request is sent.
 */
package com.garvelor.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lidroid.xutils.a.util.MD5Util;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordFragment extends BaseFragment implements
		View.OnClickListener, TextWatcher {
	private TextView t_ok;
	private EditText password;
	private EditText password_sure;
	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * True when either field's text is empty, which keeps the confirm button disabled.
	 */
	public boolean isempty() {

		return StringUtil.isStringEmpty(password.getText().toString())
				|| StringUtil.isStringEmpty(password_sure.getText().toString());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.changepass, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		t_ok = (TextView) v.findViewById(R.id.t_ok);
		t_ok.setOnClickListener(this);
		password_sure = (EditText) v.findViewById(R.id.password_sure);
		password = (EditText) v.findViewById(R.id.password);
		password_sure.addTextChangedListener(this);
		password.addTextChangedListener(this);
		setTitle(v, "修改新密码");
		initBack(v);

		// Runs once at creation so the button starts disabled while both fields are blank.
		checkEmpty();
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
		if (body.getCode() == 1) {
			// Saves the phone number under the "phone" preference key, but only after the server
			// answers with code 1.
			ConfigUtil.getPreferenceConfig(getActivity()).setString("phone",
					phone);
			// The dialog cannot be cancelled, so its single button is the only way out, and that
			// button is what notifies the host.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())

			.setTitle("新密码设置成功")

			.setMessage("您的密码已修改，请用新密码登录！")

			.setCancelable(false)

			.setNeutralButton("登录", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pops this fragment first, then gives the host the plain new password with
					// EVENT_OK.
					getFragmentManager().popBackStack();
					getFragmentCallBack().onClick(ChangePasswordFragment.this,
							FragmentEvent.EVENT_OK, password.getText().toString());

				}

			}).create();

			alertDialog.show();

		}

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int arg2) {

	}

	public void reqChange(boolean showDialog) {
		showProgress(getActivity());
		// The progress indicator is shown on the calling thread, then the request is assembled and
		// sent from a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("phone", phone);
				// The password is MD5-hashed. The phone-and-hash map then goes through
				// getAESString and MyApplication.EncryptMessage and is sent as a single "params"
				// field.
				hashMap.put("password", MD5Util.toMD5(password.getText()
						.toString()));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("params",
						MyApplication.EncryptMessage(getAESString(hashMap))));
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter(nameValuePairs);
				ResultBody resultBody = new ResultBody();
				resultBody.setProgressMessage("正在修改密码...");
				// Flag 2 tags this request, but onSuccess does not check it and treats any code 1
				// response as success.
				resultBody.setFlag(2);
				httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
						+ DemoApi.UPDATEAPPUSERPASSWORD, requestParams,
						resultBody);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_ok:
			// Exact string comparison, so "abc" and "abc " do not match, and the mismatch only
			// shows the passwordeero toast.
			if (password.getText().toString()
					.equals(password_sure.getText().toString())) {
				reqChange(true);
			} else {
				ToastUtil.showToastCenter(getActivity(), R.string.passwordeero);

			}
			break;

		default:
			break;
		}

	}

	protected void checkEmpty() {
		if (isempty()) {
			t_ok.setEnabled(false);
		} else {
			t_ok.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		checkEmpty();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}
}
