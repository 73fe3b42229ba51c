/*
 * Base class for the app's screens that bundles a stored-preference lookup, title-bar setup, a
 * progress overlay and a JSON request wrapper. httpReq checks connectivity, adds headers from
 * preferences through addHead, sends the call and unpacks the code/message/result envelope into
 * the caller's ResultBody before handing it to the abstract onSuccess or onFailure. A server code
 * of 15, 10 or 13 triggers a LOGOUT broadcast, which MyReceive (registered in onCreate,
 * unregistered in onDestroy) turns into onLogout. The overlay only appears after initProgressView
 * has inflated it; until then showProgress and removeProgress do nothing.
 */
package com.garvelor.patient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.util.MyHttpUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.lidroid.xutils.a.util.AppInfoUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.SystemUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Handle of the latest request from httpReq; each call overwrites it, so onDestroy can cancel
	 * only the most recent one.
	 */
	HttpHandler<String> httpHandler;
	/**
	 * Toasted when httpReq finds no network, and also passed as the msg argument to onFailure in
	 * that case.
	 */
	public String networkError = "连接已断开，请检查网络！";
	String onfailure = "网络繁忙，请稍后再试！";
	boolean isCancelled = false;
	/**
	 * Action used both to send the logout broadcast from httpReq and to filter it in MyReceive.
	 */
	public static String LOGOUT = "com.example.doctorapp.LOGOUT";
	public OnFragmentCallBack fragmentCallBack;
	MyReceive myReceive;

	public OnFragmentCallBack getFragmentCallBack() {
		return fragmentCallBack;
	}

	/**
	 * Each of these getters reads one stored preference key and returns an empty string when the
	 * key has never been saved.
	 */
	public String getDomain() {
		return ConfigUtil.getPreferenceConfig(BaseActivity.this).getString(
				"qiniuDomain", "");
	}
	public String getAppUserId() {
		return ConfigUtil.getPreferenceConfig(BaseActivity.this).getString(
				"userId", "");
	}
	public String getRCUserId(){
		return ConfigUtil.getPreferenceConfig(BaseActivity.this).getString(
				"rcUserId", "");
	}

	/**
	 * Posts a device description form to the device-registration endpoint; type becomes the
	 * ResultBody flag so the shared onSuccess/onFailure can tell this reply apart, and resolution
	 * is sent as width x height, e.g. "1080x1920".
	 */
	public void getHttpDev(boolean showDialog, final int type) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("appVersion", AppInfoUtil
				.getAppVersionNumber(this)));
		nvps.add(new BasicNameValuePair("mac", ""));
		nvps.add(new BasicNameValuePair("deviceType", Build.MANUFACTURER));
		nvps.add(new BasicNameValuePair("osName", "android"));
		nvps.add(new BasicNameValuePair("osVersion", ""
				+ MyApplication.getAndroidOSVersion()));
		nvps.add(new BasicNameValuePair("resolution", "" + SystemUtil
				.getWindowWidth(this) + "x"
				+ SystemUtil.getWindowHeight(this)));
		nvps.add(new BasicNameValuePair("uniqueId", SystemUtil.getImei()));
		nvps.add(new BasicNameValuePair("language", "china"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(nvps);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(type);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.REGISTERDEVICE,
				params, resultBody);

	}

	/**
	 * The image is shown only when the view exists and imgId is non-zero, but the listener is
	 * still attached to the surrounding layout when imgId is 0.
	 */
	public void setRightImg(Activity v, int imgId,
			View.OnClickListener onClickListener) {
		LinearLayout rightLayout = (LinearLayout) v.findViewById(R.id.layout_right);
		ImageView rightImage = (ImageView) v.findViewById(R.id.img_right);
		if (rightImage != null && imgId != 0) {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(imgId);
		}
		if (rightLayout != null) {
			rightLayout.setOnClickListener(onClickListener);
		}
	}
	/**
	 * Joins entries as key=value pairs separated by "&": {a=1, b=2} builds "&" then "&&a=1" then
	 * "&&a=1&b=2", and removing "&&" leaves "a=1&b=2"; an empty map returns "&", and pair order
	 * follows HashMap iteration, not insertion.
	 */
	public String getAESString(HashMap<String, String> map) {
		String str = "&";
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			String key = entry.getKey();
			String val = entry.getValue();
			String url = key + "=" + val;
			str += "&" + url;
		}
		return str.replace("&&", "");
	}
	public String getAeskey(){
		return ConfigUtil.getPreferenceConfig(BaseActivity.this).getString(
				"aeskey", "");
	}
	/**
	 * Returns the view so callers can attach a listener, or null when the layout has no t_right
	 * view.
	 */
	public TextView setRightTitle(Activity v, String title) {
		TextView rightTitle = (TextView) v.findViewById(R.id.t_right);
		if (rightTitle != null) {
			rightTitle.setVisibility(View.VISIBLE);
			rightTitle.setText(title);
			return rightTitle;
		}
		return null;
	}

	public int getWidth(Activity ac) {
		return SystemUtil.getWindowWidth(ac);
	}
	public int getHeight(Activity ac) {
		return SystemUtil.getWindowHeight(ac);
	}
	/** 退出登录 */
	public void onLogout() {
	}

	/** 退出登录 广播 */
	public void onLogout(Intent intent) {
		// The default ignores the intent's "msg" extra; subclasses may override either overload.
		onLogout();
	}

	public void setFragmentCallBack(OnFragmentCallBack fragmentCallBack) {
		this.fragmentCallBack = fragmentCallBack;
	}
	public void setTitle(Activity v, String title) {
		TextView titleView = (TextView) v.findViewById(R.id.t_content);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Acts only after initProgressView has created the overlay and while it is hidden; the context
	 * argument is not used, and the text stays in t_content for later calls.
	 */
	public void showProgress(Context context,String content){
		if(circularProgressView!=null&&circularProgressView.getVisibility()!=View.VISIBLE){
			circularProgressView
			.setVisibility(View.VISIBLE);
			t_content.setText(content);
			probg.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Offers only negative and neutral buttons; either listener may be null, which just dismisses
	 * the dialog.
	 */
	public void showDialog(String title ,String message,String negativeText,DialogInterface.OnClickListener clickListener,String neutralText,DialogInterface.OnClickListener clickListener2){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(negativeText, clickListener)
		.setNeutralButton(neutralText, clickListener2)
		.show();
	}
	public void showSelectDialog( String title,String[] items,DialogInterface.OnClickListener clickListener){
		new AlertDialog.Builder(this)
		.setTitle(title)  
		.setItems(items,clickListener)
		.show();
	}
	/**
	 * Same as the String overload, but resolves the text from a string resource id.
	 */
	public void setTitle(Activity v, int id) {
		TextView titleView = (TextView) v.findViewById(R.id.t_content);
		if (titleView != null) {
			titleView.setText(getString(id));
			titleView.setVisibility(View.VISIBLE);
		}
	}
	public void initBack(Activity v, View.OnClickListener clickListener) {
		LinearLayout backLayout = (LinearLayout) v
				.findViewById(R.id.layout_back);
		ImageView backImage = (ImageView) v.findViewById(R.id.img_back);
		if (backImage != null) {
			backImage.setVisibility(View.VISIBLE);
		}
		if (backLayout != null) {
			backLayout.setOnClickListener(clickListener);
		}
	}

	/**
	 * Without a caller-supplied listener, tapping back pops the back stack of
	 * getFragmentManager().
	 */
	public void initBack(Activity v) {
		LinearLayout backLayout = (LinearLayout) v
				.findViewById(R.id.layout_back);
		ImageView backImage = (ImageView) v.findViewById(R.id.img_back);
		if (backImage != null) {
			backImage.setVisibility(View.VISIBLE);
		}
		if (backLayout != null) {
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getFragmentManager().popBackStack();
				}
			});
		}
	}

	/**
	 * Adds the four headers sent with every httpReq call; deviceId and token are empty strings
	 * when not yet stored, and the context argument is not used.
	 */
	public void addHead(RequestParams params, Context context) {
		params.addHeader("platform", "1");
		params.addHeader("deviceId", ConfigUtil.getPreferenceConfig(
				BaseActivity.this).getString("deviceId", ""));
		params.addHeader("appVersion",
				AppInfoUtil.getAppVersionNumber(BaseActivity.this));
		params.addHeader("token",
				ConfigUtil.getPreferenceConfig(BaseActivity.this).getString(
						"token", ""));
	}

	public HashMap<String, String> getHashMap() {
		return new HashMap<String, String>();
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns 0 when it cannot be
	 * found.
	 */
	public int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public ImageManage bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = MyApplication.getIns().getBitmapUtils();
		myReceive = new MyReceive();
		myReceive.register();
	}

	/**
	 * False both when there is no active network and when the active one is not connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * True while a request from httpReq is in flight; cleared on success, failure and the offline
	 * path.
	 */
	boolean isrun;
	public abstract void reqData(boolean showDialog);

	public abstract void onHttpStart();

	public abstract void onSuccess(ResponseInfo<String> responseInfo,
			ResultBody resultBody);

	public abstract void onFailure(HttpException error, String msg, int flag);

	/**
	 * When offline, nothing is sent: the toast (only if showDialog) and onFailure with a null
	 * error run synchronously on the calling thread with body's flag.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void httpReq(final boolean showDialog,
			HttpRequest.HttpMethod method, String url, RequestParams params,
			final ResultBody body) {
		if (isNetworkConnected(this)) {
			isrun = true;
			addHead(params, this);
			logUrl(url, params);
			httpHandler = MyHttpUtils.getHttpIns().send(method, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error,
								String msg) {	
							// Failure always hides the overlay, whether or not showDialog was set.
							removeProgress();
							if(showDialog){
								ToastUtil.showToastCenter(BaseActivity.this,
										onfailure);
							}
							isrun = false;
							BaseActivity.this.onFailure(error, msg,
									body.getFlag());
						}
						@Override
						public void onSuccess(
								ResponseInfo<String> responseinfo) {
							// The overlay is hidden on success only if the body asks for it, so a
							// chain of requests can keep one spinner visible.
							if(body.isRemoveProgress()){
								removeProgress();
							}
							String result = responseinfo.result;
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// optInt returns 0 for a missing code, so a reply without one
								// counts as non-success and toasts its message, which is empty
								// when absent.
								int code = jsonObject.optInt("code");
								String message = jsonObject.optString("message");
								body.setCode(code);
								body.setMessage(message);
								body.setResult(jsonObject
										.optJSONObject("result"));
								// Only code 1 counts as success; any other code toasts the server
								// message, yet onSuccess still runs, so subclasses must check
								// getCode themselves.
								if (body.getCode() != 1) {
									ToastUtil.showToastCenter(
											BaseActivity.this,
											body.getMessage());
								}
								LogUtils.i("result:" + result);
								isrun = false;
								BaseActivity.this.onSuccess(responseinfo, body);
								// The logout broadcast goes out after onSuccess has handled the
								// reply, carrying the server message as the "msg" extra.
								if(code == 15 || code == 10 || code == 13){
									Intent in = new Intent(LOGOUT);
									in.putExtra("msg", body.getMessage());
									sendBroadcast(in);
								}
							} catch (JSONException e) {
								// A body that is not valid JSON ends the request as a failure.
								e.printStackTrace();
								// The unqualified call reaches this callback's own onFailure, so
								// the overlay is removed, the toast shown and the activity's
								// onFailure gets a null error.
								onFailure(null, e.getMessage());
							}
						}
						@Override
						public void onStart() {
							super.onStart();
							if(showDialog){	
								// An empty progress message shows the bare overlay; otherwise its
								// text is set too.
								if(StringUtil.isStringEmpty(body.getProgressMessage())){
									showProgress(BaseActivity.this);
								}else{
									showProgress(BaseActivity.this,body.getProgressMessage());
								}
							}
							
						}

					});
		} else {
			if(showDialog){
				ToastUtil.showToastCenter(this, networkError);	
			}
			isrun = false;
			onFailure(null, networkError, body.getFlag());
		}

	}

	/**
	 * Logs headers as "name=value" joined by "&" with the token masked; it relies on addHead
	 * having run first, because with no headers substring(0, -1) would throw.
	 */
	private void logUrl(String url, RequestParams params) {
		// 打印访问网络的URL地址
		String head = "";
		for(RequestParams.HeaderItem item:params.getHeaders()){
			String value = item.header.getValue();
			if ("token".equals(item.header.getName())) {
				value = "***";
			}
			head += item.header.getName()+"="+value+"&";
		}
		LogUtils.d("head:{"+head.substring(0,head.length()-1)+"}");
		LogUtils.d("url:"+url);
	}

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the last stored request; callbacks of earlier requests may still arrive.
		myReceive.unregister();
		isCancelled = true;
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}
	public interface UpCompletionCallBack{
		/**
		 * Completion hook with the key, the response info, the response array and the data string.
		 */
		public void complete(String key,com.qiniu.android.http.ResponseInfo respInfo,String[] response,String data);
	}



	@Override
	public void onResume() {
		// Analytics session tracking is started before super.onResume here and stopped after
		// super.onPause below.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Filters both connectivity changes and LOGOUT, but onReceive reacts only to LOGOUT;
	 * connectivity events are ignored.
	 */
	class MyReceive extends BroadcastReceiver {
		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(LOGOUT);
			registerReceiver(this, filter);
		}

		public void unregister() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOGOUT)) {
				onLogout(intent);
			}
		}
	}
	View pro;
	CircularProgressView circularProgressView;
	RelativeLayout layout ; 
	/**
	 * Inflates the overlay once and starts it hidden; it is attached only the first time the
	 * container with resId is found, so a missing container leaves layout null and a later call
	 * can retry.
	 */
	public void initProgressView(Activity v, LayoutInflater inflater, int resId) {
		if (pro == null) {
			pro = inflater.inflate(R.layout.progress, null, false);
			circularProgressView = (CircularProgressView) pro
					.findViewById(R.id.circularProgressView);
			t_content = (TextView) pro.findViewById(R.id.t_content);
			circularProgressView.resetAnimation();
			probg = (RelativeLayout) pro.findViewById(R.id.probg);
			circularProgressView
					.setVisibility(View.GONE);
			probg.setVisibility(View.GONE);
		}
		if (layout == null) {
			layout = (RelativeLayout) v.findViewById(resId);
			if (layout != null) {
				layout.addView(pro);
			}
		}
	}

	RelativeLayout probg;
	TextView t_content;
	/**
	 * Same as the two-argument overload but leaves the previously set text in place.
	 */
	public void showProgress(Context context) {
		if(circularProgressView!=null&&circularProgressView.getVisibility()!=View.VISIBLE){
			circularProgressView
			.setVisibility(View.VISIBLE);
			probg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides both the spinner and its background, and does nothing if the overlay was never created
	 * or is already hidden.
	 */
	public void removeProgress() {
		if(circularProgressView!=null&&circularProgressView.getVisibility()==View.VISIBLE){
			circularProgressView
			.setVisibility(View.GONE);
			probg.setVisibility(View.GONE);
		}
	}


	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper.
	 */
	Handler handler = new Handler();

}
