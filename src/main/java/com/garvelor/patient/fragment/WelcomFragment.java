/*
 * Runs a full-screen welcome screen that decides whether to send the user on with EVENT_LOGIN or
 * EVENT_LOGOUT. With no stored login it waits mintime, then emits EVENT_LOGIN. With a stored login
 * it records the start time and sends two requests, each with a maxtime timeout: one for app keys
 * (flag 11), which are saved to preferences, and one login with the stored "body" (flag 111).
 * Whatever the login outcome, the screen stays up for at least mintime. A Timer waits out the
 * remainder and posts the callback through handler. Only one timer is pending at a time, and
 * onDestroy cancels it.
 */
package com.garvelor.patient.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shortest time in ms the welcome screen stays up; maxtime is both the request timeout and the
	 * cutoff in onFailure.
	 */
	long mintime = 2500;
	int maxtime = 5000;
	/**
	 * Start timestamp, set only on the logged-in path; every elapsed value is measured from it.
	 */
	long time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setFullScreen(getActivity());
		View v = inflater.inflate(R.layout.weilcom, null, false);
		initBack(v);
		boolean islogin = ConfigUtil.getPreferenceConfig(getActivity())
				.getBoolean("islogin", false);
		if (!islogin) {
			startTime(mintime);
		} else {
			time = System.currentTimeMillis();
			// Both requests go out together; onSuccess tells their responses apart by flag, so
			// their order of arrival does not matter.
			getKey(false);
			getLogin();
		}
		return v;
	}

	@Override
	public void getKey(boolean showDialog) {
		RequestParams requestParams = new RequestParams();
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(11);
		resultBody.setTimeout(maxtime);
		httpReq(showDialog, HttpRequest.HttpMethod.GET, DemoApi.HOST + DemoApi.GETAPPKEY,
				requestParams, resultBody);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Cancels any pending timer first, so only one navigation event can be queued. The Timer runs
	 * on its own background thread, so the callback is posted through handler instead of being
	 * called from that thread.
	 */
	void startTimeout(long time, final String msg) {
		cancletime();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						fragmentCallBack.onClick(WelcomFragment.this, FragmentEvent.EVENT_LOGOUT, msg);
					}
				});

			}
		}, time);

	}

	/**
	 * Same scheduling as startTimeout, but the event is EVENT_LOGIN with no message.
	 */
	void startTime(long time) {
		cancletime();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						fragmentCallBack.onClick(WelcomFragment.this, FragmentEvent.EVENT_LOGIN, null);
					}
				});

			}
		}, time);
	}

	Timer timer;

	/**
	 * Setting the field to null after cancel lets the next start call cancletime safely, since a
	 * cancelled Timer cannot schedule again.
	 */
	public void cancletime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onDestroy() {
		// Clears full-screen mode and drops any pending timer, so no navigation callback fires
		// after the fragment is destroyed.
		cancelFullScreen(getActivity());
		cancletime();
		super.onDestroy();
	}

	/** 设置全屏 */
	public void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 取消全屏 */
	public void cancelFullScreen(Activity activity) {

		activity.getWindow()
			.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void getLogin() {
		// The stored "body" string, empty if nothing is stored, is sent unchanged as the "params"
		// form field.
		String body = ConfigUtil.getPreferenceConfig(getActivity()).getString("body", "");
		RequestParams requestParams = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("params", body));
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(111);
		resultBody.setTimeout(maxtime);
		httpReq(false, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.LOGIN, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		if (body.getFlag() == 111) {
			if (body.getCode() == 1) {
				PaseUtil.getLoginData(body.getResult(), getActivity());
				// Example: a reply after 900 ms schedules startTime(1600), so the screen lasts
				// 2500 ms in total; a reply after 3000 ms navigates at once.
				long elapsed = System.currentTimeMillis() - time;
				if (elapsed < mintime) {
					startTime(mintime - elapsed);
				} else {
					fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGIN, null);
				}
			} else {
				// The login was rejected: EVENT_LOGOUT carries the server's message, under the
				// same minimum-duration rule.
				long elapsed = System.currentTimeMillis() - time;
				if (elapsed < mintime) {
					// The delayed path passes the server message too, as the direct path does.
					startTimeout(mintime - elapsed, body.getMessage());
				} else {
					fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGOUT, body.getMessage());
				}
			}
		}else if (body.getFlag() == 11) {
			if (body.getCode() == 1) {
				// optString yields an empty string for a missing key, so each of the four
				// preference entries is overwritten even when the reply lacks it.
				String qiniuToken = body.getResult().optString("qiniuToken");
				String qiniuDomain = body.getResult().optString("qiniuDomain");
				String ronglianAppKey = body.getResult().optString("ronglianAppKey");
				String ronglianToken = body.getResult().optString("ronglianToken");
				ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianAppKey", ronglianAppKey);
				ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianToken", ronglianToken);
				ConfigUtil.getPreferenceConfig(getActivity()).setString("qiniuToken", qiniuToken);
				ConfigUtil.getPreferenceConfig(getActivity()).setString("qiniuDomain", qiniuDomain);
			}
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		// Only a failed login affects navigation; a failed key request is ignored.
		if (flag == 111) {
			long elapsed = System.currentTimeMillis() - time;
			// Example: a failure after 6000 ms navigates at once; a failure after 1000 ms waits
			// 1500 ms. In both cases a failed login still leads to EVENT_LOGIN.
			if(elapsed >= maxtime){
				fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGIN, null);
			}else{
				if (elapsed < mintime) {
					startTime(mintime - elapsed);
				} else {
					fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGIN, null);
				}
			}
		}
	}
}
