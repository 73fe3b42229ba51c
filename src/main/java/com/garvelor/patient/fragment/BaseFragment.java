/*
 * Abstract base for app fragments that bundles HTTP calls, image upload to Qiniu storage,
 * title-bar setup, dialogs, a progress overlay and broadcast handling. Requests go through
 * httpReq, which adds headers from saved preferences and sets timeouts. It shows the overlay when
 * the request starts, parses the JSON reply into the caller's ResultBody, and passes it with the
 * body's flag to the subclass's onSuccess or onFailure. A receiver registered in onCreate and
 * unregistered in onDestroy turns connectivity and app broadcasts into overridable hooks.
 * onDestroy also sets isCancelled, which the upload's cancellation signal polls, and the overlay
 * only appears after a subclass calls initProgressView.
 */
package com.garvelor.patient.fragment;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.BaseActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.util.MyHttpUtils;
import com.garvelor.patient.util.UpLoadUtil;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.lidroid.xutils.a.util.AppInfoUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.SystemUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Fragment基类。 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Shown as a toast, and passed as the message to onFailure, whenever a request or upload is
	 * attempted with no active connection.
	 */
	public String networkError = "连接已断开，请检查网络！";
	/**
	 * Toast text for HTTP failures, shown only when the request was made with showDialog true.
	 */
	String onfailure = "网络繁忙，请稍后再试！";
	/**
	 * Filled from MyApplication in onCreate, so it is null before the fragment is created.
	 */
	public ImageManage bitmapUtils;
	MyReceive myReceive;
	/**
	 * Set true when httpReq sends a request and back to false once the reply or failure has been
	 * handled, or straight away when offline.
	 */
	boolean isrun;
    public DoctorBean doctorBean;
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}


	/**
	 * Hook called by the receiver on each connectivity broadcast with the state read from
	 * ConnectivityManager; the default does nothing.
	 */
	public void onNetworkChange(boolean isConnected) {
	}

    public OnFragmentCallBack getFragmentCallBack() {
        return fragmentCallBack;
    }

    public OnFragmentCallBack fragmentCallBack;

	/**
	 * Returns an empty string when no domain is saved, which makes the upload URL start with "/".
	 */
	public String getDomain(){
		String qiniuDomain = ConfigUtil.getPreferenceConfig(getActivity()).getString("qiniuDomain", "");
		return qiniuDomain;
	}

	/**
	 * keyAndHash holds the key and hash from the upload response, or two empty strings when the
	 * upload did not succeed.
	 */
	public interface UpCompletionCallBack{
		public void complete(String key, ResponseInfo info, String[] keyAndHash,String url);
	}

	/**
	 * Actions the receiver listens for; a broadcast with one of these calls the matching hook
	 * below on every fragment whose receiver is currently registered.
	 */
	public static String UPDATACHATLIST = "com.example.doctorapp.updatachatlist";
	public static String PAY_RESULT = "com.example.doctorapp.payresult";
	public static String CID_CHANGE = "com.example.doctorapp.CID_CHANGE";
	public static String NUM_CHANGE = "com.example.doctorapp.NUM_CHANGE";
	public static String NUM_CHANGE2 = "com.example.doctorapp.NUM_CHANGE2";
	public static String CITY_CHANGE = "com.example.doctorapp.city_CHANGE";
	public static String TYPE_CHANGE = "com.example.doctorapp.TYpe_CHANGE";
	public static String TYPE_CHANGE2 = "com.example.doctorapp.TYpe_CHANGE2";

	public void onWXpayResult(){}

	public void onCityChange(){}

	public void onCidChange(){}

	public void onUnReadNumChange(){}
	public void onUnReadNumChange2(){}

	public void onTypeChange(){}

	public void onTypeChange2(){}

	public void updatelist(){}

	/**
	 * Both getters return an empty string when the preference is missing.
	 */
	public String getRcUserId(){
		return  ConfigUtil.getPreferenceConfig(getActivity()).getString("rcUserId","");
	}

	public String getUserId(){
		return ConfigUtil.getPreferenceConfig(getActivity()).getString("userId","");
	}

    /**
     * 获取七牛云的Key
     * @param showDialog
     */
	public void getKey(boolean showDialog){
		// GET with no body parameters; flag 11 is how the subclass's onSuccess and onFailure
		// recognise this reply.
		RequestParams params = new RequestParams();
		ResultBody resultBody=new ResultBody();
		resultBody.setFlag(11);
		resultBody.setProgressMessage("正在准备上传图片...");
		httpReq(showDialog, HttpRequest.HttpMethod.GET, DemoApi.HOST + DemoApi.GETAPPKEY,params,resultBody);
	}

	/**
	 * 上传图片到七牛云服务器
     * @param data 上传对象
     * @param key 上传保存的文件名
     * @param completionCallBack 上传结束后的回调
     */
	public void upLoad(File data, String key ,final UpCompletionCallBack completionCallBack){

		// Offline, nothing is sent and the completion callback is never called, only the toast
		// appears.
		if (isNetworkConnected(getActivity())) {
			showProgress(getActivity(), "正在上传图片...");
			//上传图片uploadManager
			UploadManager uploadManager = UpLoadUtil.getUploadManager();
			// The token is only read from preferences here, never requested; an empty string is
			// used if none is stored.
			final String token = ConfigUtil.getPreferenceConfig(getActivity()).getString("qiniuToken", "");
			uploadManager.put(data, key, token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo rinfo, JSONObject response) {

					// Hides the overlay first, so it clears on success, failure and cancellation
					// alike.
					removeProgress();

					String encode = "";
					String hash = "";
					// On failure encode stays empty, so the callback gets the URL getDomain()+"/";
					// with domain "d" that is "d/".
					if (rinfo.isOK()) {

						encode = response.optString("key");
						hash = response.optString("hash");

					} else if (!rinfo.isCancelled()) {
						ToastUtil.showToastCenter(getActivity(),"上传图片失败！");
					}

					// Reached in every completion case, so callers must check rinfo before using
					// the URL.
					completionCallBack.complete(key, rinfo,new String[]{encode,hash},getDomain()+"/"+encode);
				}

			}, new UploadOptions(null, null, false, progressHandler, new UpCancellationSignal() {

				@Override
				public boolean isCancelled() {
					return isCancelled;
				}
			}));

		} else {
			ToastUtil.showToastCenter(getActivity(),networkError);
		}
	}
	/**
	 * Progress updates from uploads arrive here and the percent is discarded.
	 */
	UpProgressHandler progressHandler = new UpProgressHandler() {

		@Override
		public void progress(String key, double percent) {
		}
	};
	/**
	 * 注册设备
	 */
	public void getHttpDev(boolean showDialog,int flag) {
		// Form body for device registration; the caller chooses the flag. Resolution is width x
		// height in pixels, e.g. "1080x1920", and mac is always sent empty.
		List<NameValuePair> lp=new ArrayList<NameValuePair>();
		lp.add(new BasicNameValuePair( "appVersion", AppInfoUtil.getAppVersionNumber(getActivity())));
		lp.add(new BasicNameValuePair( "mac", ""));
		lp.add(new BasicNameValuePair( "deviceType", android.os.Build.MANUFACTURER));
		lp.add(new BasicNameValuePair( "osName", "android"));
		lp.add(new BasicNameValuePair( "osVersion", MyApplication.getAndroidOSVersion()+""));
		lp.add(new BasicNameValuePair( "resolution", SystemUtil.getWindowWidth(getActivity())+"x"+SystemUtil.getWindowHeight(getActivity())));
		lp.add(new BasicNameValuePair( "uniqueId",SystemUtil.getImei()));
		lp.add(new BasicNameValuePair("language", "china"));
		RequestParams params=new RequestParams();
		params.addBodyParameter(lp);
		ResultBody resultBody=new ResultBody();
		resultBody.setFlag(flag);
		resultBody.setProgressMessage("正在注册设备...");
		httpReq(showDialog,HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.REGISTERDEVICE,params,resultBody);
	}

	/**
	 * 设置右上角图标
	 * @param view
	 * @param imgResid
	 */
	public void setRightImg(View view,int imgResid,View.OnClickListener clickListener){
		LinearLayout ts=(LinearLayout)view.findViewById(R.id.layout_right);
		ImageView t=(ImageView)view.findViewById(R.id.img_right);
		// A resource id of 0 hides the icon and clears its image; the null checks let layouts
		// without these views pass through.
		if(t!=null){
			if(imgResid!=0){
				t.setVisibility(View.VISIBLE);
				t.setImageResource(imgResid);
			}else{
				t.setVisibility(View.GONE);
				t.setImageBitmap(null);
			}

		}
		if(ts!=null){
			ts.setOnClickListener(clickListener);
		}
	}

	/**
	 * 将信息key-value拼接为String
	 * @param param
	 * @return
	 */
	public String getAESString(HashMap<String, String> param) {
		// Each entry adds "&key=value" after a leading "&", then "&&" is stripped: {a=1, b=2}
		// gives "&&a=1&b=2", then "a=1&b=2". Order follows HashMap iteration, not insertion.
		String infostring = "&";
		Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			String value = key + "=" + val;
			infostring += "&" + value;
		}
		// An empty map leaves the string as "&", since there is no "&&" to remove.
		return infostring.replace("&&", "");
	}

	public String getAeskey(){
		return ConfigUtil.getPreferenceConfig(getActivity()).getString("aeskey","");
	}


	/**
	 * Returns the right-hand TextView, or null when the layout has no t_right view.
	 */
	public TextView setRightTitle(View view,String titleid){
		TextView t=(TextView)view.findViewById(R.id.t_right);
		if(t!=null){
			t.setVisibility(View.VISIBLE);
			t.setText(titleid);
		}
		return t;
	}


	public int getWidth(Activity ac){
		return  SystemUtil.getWindowWidth(ac);
	}

	public int getHeight(Activity ac){
		return  SystemUtil.getWindowHeight(ac);
	}

	public void setFragmentCallBack(OnFragmentCallBack fragmentCallBack) {
		this.fragmentCallBack = fragmentCallBack;
	}

	/**
	 * Returns null when the layout has no t_content view.
	 */
	public TextView setTitle(View view,String title){
		TextView t=(TextView)view.findViewById(R.id.t_content);
		if(t!=null){
			t.setText(title);
			t.setVisibility(View.VISIBLE);
		}
		return t;
	}

	AlertDialog logout;
	public void showDialogLogOut(String title, String content,String neutral,DialogInterface.OnClickListener neutralListener){
		// A new dialog is built only when none exists or the last one was dismissed, so repeated
		// calls do not stack dialogs. Back and outside taps cannot close it; only the neutral
		// button can.
		if (logout==null || !logout.isShowing()) {
			logout=new AlertDialog.Builder(getActivity()).setTitle(title).setCancelable(false)
					.setMessage(content)
					.setNeutralButton(neutral, neutralListener)
					.show();
		}
	}
	public void showDialog(String title, String content,String cancle,DialogInterface.OnClickListener cancleListener,String neutral,DialogInterface.OnClickListener neutralListener){
		// Drops the zero amount from payment text: "请支付0.0元" becomes "请支付".
		if (content.contains("支付0.0元")){
			 content= content.replace("0.0元","");
		}
		new AlertDialog.Builder(getActivity()).setTitle(title)
				.setMessage(content)
				.setNegativeButton(cancle,cancleListener)
				.setNeutralButton(neutral, neutralListener)
				.show();
	}
	/**
	 * The listener receives the index of the tapped item in items.
	 */
	public void showSelectDialog(String title, String[] items,DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).show();
	}
	/**
	 * Same as the String overload, but resolves the text from a string resource id.
	 */
	public TextView setTitle(View view,int titleid){
		TextView t=(TextView)view.findViewById(R.id.t_content);
		if(t!=null){
			t.setText(getString(titleid));
			t.setVisibility(View.VISIBLE);
		}
		return t;
	}
	public void setleftImg(View view,int resid){
		ImageView t=(ImageView)view.findViewById(R.id.img_back);
		if(t!=null){
			t.setImageResource(resid);
			t.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the back icon and hands clicks on the back area to the given listener.
	 */
	public void initBack(View view,View.OnClickListener onclick) {
		LinearLayout ts=(LinearLayout)view.findViewById(R.id.layout_back);
		ImageView t=(ImageView)view.findViewById(R.id.img_back);
		if(t!=null){
			t.setVisibility(View.VISIBLE);
		}

		if (ts!=null) {
			ts.setOnClickListener(onclick);
		}
	}
	
	/**
	 * Default back action pops this fragment manager's back stack.
	 */
	public void initBack(View view) {
		LinearLayout ts=(LinearLayout)view.findViewById(R.id.layout_back);
		ImageView t=(ImageView)view.findViewById(R.id.img_back);
		if(t!=null){
			t.setVisibility(View.VISIBLE);
		}

		if (ts!=null) {
			ts.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
		}
	}

	/**
	 * Values come from preferences and fall back to empty strings; httpReq calls this for every
	 * request.
	 */
	public void addHead(RequestParams params,Context context) {
		params.addHeader("platform", "1");
		params.addHeader("deviceId",ConfigUtil.getPreferenceConfig(getActivity()).getString("deviceId",""));
		params.addHeader("appVersion", AppInfoUtil.getAppVersionNumber(getActivity()));
		params.addHeader("token",ConfigUtil.getPreferenceConfig(getActivity()).getString("token",""));

	}

	/**
	 * Subclasses load their data here; nothing in this class calls it.
	 */
	public abstract void reqData(boolean showDialog);

	/**
	 * Returns a fresh, empty map on each call.
	 */
	public HashMap<String, String> getHashMap() {
		return new HashMap<>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver registers on getActivity(), so the fragment must already be attached when
		// onCreate runs.
		super.onCreate(savedInstanceState);
		bitmapUtils=MyApplication.getIns().getBitmapUtils();
        myReceive=new MyReceive();
        myReceive.regist();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the receiver is removed so any upload still running sees the cancel signal.
		isCancelled=true;
        myReceive.unregist();
        myReceive=null;
		if(httpHandler!=null)
			httpHandler.cancel();
	}
	
	@Override
	public void onResume() {
		// 页面统计
		MobclickAgent.onPageStart(getTag());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTag());
	}
	
	/**
	 * Turns each listened-for action into one hook call on the enclosing fragment.
	 */
	class MyReceive extends BroadcastReceiver {

        public void regist() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(PAY_RESULT);
			filter.addAction(CID_CHANGE);
			filter.addAction(CITY_CHANGE);
			filter.addAction(NUM_CHANGE);
			filter.addAction(NUM_CHANGE2);
			filter.addAction(TYPE_CHANGE);
			filter.addAction(TYPE_CHANGE2);
			filter.addAction(UPDATACHATLIST);
            // Registered on the activity's context; unregist must run against the same activity.
            getActivity().registerReceiver(this, filter);
        }

        public void unregist() {
            getActivity().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so onNetworkChange usually fires once
            // right after registration with the current state.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The connection state is read again from ConnectivityManager rather than from the
                // intent's extras.
                if (isNetworkConnected(getActivity())) {
                	onNetworkChange(true);
                } else {
                	onNetworkChange(false);
                }
			} else if (intent.getAction().equals(PAY_RESULT)) {
				onWXpayResult();
			} else if (intent.getAction().equals(CID_CHANGE)) {
				onCidChange();
			} else if (intent.getAction().equals(CITY_CHANGE)) {
				onCityChange();
			} else if (intent.getAction().equals(NUM_CHANGE)) {
				onUnReadNumChange();
			} else if (intent.getAction().equals(NUM_CHANGE2)) {
				onUnReadNumChange2();
			} else if (intent.getAction().equals(TYPE_CHANGE)) {
				onTypeChange();
			} else if (intent.getAction().equals(TYPE_CHANGE2)) {
				onTypeChange2();
			}else if (intent.getAction().equals(UPDATACHATLIST)) {
				updatelist();
			}
		}
	}



	/**
	 * A null active network counts as disconnected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	HttpHandler<String> httpHandler;
	
	/**
	 * The httpHandler field keeps only the most recent request, so onDestroy cancels that one
	 * alone. Earlier requests still deliver their callbacks.
	 */
	public synchronized void httpReq(final boolean showDialog,HttpRequest.HttpMethod httpMethod,String host,final RequestParams params,final ResultBody body) {
		
		// The offline path skips onStart, so the overlay never appears, and the subclass gets
		// onFailure with a null error.
		if (isNetworkConnected(getActivity())) {
			isrun=true;
			addHead(params,getActivity());
			// A timeout of 0 means the default of 15000 ms for both connect and socket timeouts;
			// the values are set on the object from getHttpIns() before each send.
			if (body.getTimeout()!=0) {
				MyHttpUtils.getHttpIns().configSoTimeout(body.getTimeout());
				MyHttpUtils.getHttpIns().configTimeout(body.getTimeout());
			} else {
				MyHttpUtils.getHttpIns().configSoTimeout(15000);
				MyHttpUtils.getHttpIns().configTimeout(15000);
			}
			logUrl(host, params);
			// Overwrites the handle of any earlier request with this one.
			httpHandler=MyHttpUtils.getHttpIns().send(httpMethod, host, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
					// When isRemoveProgress is false the overlay stays up and the subclass must
					// remove it.
					if (body.isRemoveProgress()) {
						removeProgress();
					}
					String result = response.result;
					LogUtils.i("result:"+result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing "code" reads as 0 and a missing "message" as "", so such a
						// reply counts as a non-1 code and shows an empty toast.
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("message");
						body.setCode(code);
						body.setMessage(message);
						body.setResult(jsonObject.optJSONObject("result"));
						// Any code other than 1 toasts the server message, whatever showDialog
						// was.
						if (body.getCode()!=1) {
                            ToastUtil.showToastCenter(getActivity(), body.getMessage());
                        }
						isrun=false;
						// The subclass sees the body before the logout broadcast sent for codes
						// 15, 10 and 13.
						BaseFragment.this.onSuccess(response, body);
						// 是否需要弹出登出弹窗
						if (code==15 || code == 10 || code == 13){

                            Intent intent=new Intent(BaseActivity.LOGOUT);
                            intent.putExtra("msg",body.getMessage());
                            getActivity().sendBroadcast(intent);

                        }
					} catch (JSONException e) {
						// A body that is not valid JSON ends the request as a failure.
						e.printStackTrace();
						// Calls the callback's own two-argument onFailure, so the overlay is
						// removed and the subclass gets a null error with the body's flag.
						onFailure(null, e.getMessage());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The overlay is removed even when showDialog was false.
					removeProgress();
					if (showDialog) {
						ToastUtil.showToastCenter(getActivity(),onfailure);
					}
					isrun=false;
					BaseFragment.this.onFailure(error, msg,body.getFlag());
				}

				@Override
				public void onStart() {
					super.onStart();
					// An empty progress message falls back to the overlay's default text.
					if (showDialog==true) {
					    if(StringUtil.isStringEmpty(body.getProgressMessage())) {
                            showProgress(getActivity());
                        }else{
                            showProgress(getActivity(), body.getProgressMessage());
                        }
					}
				}

			});
			
		} else {
			if (showDialog) {
				ToastUtil.showToastCenter(getActivity(), networkError);
			}
			isrun=false;
			// Calls the subclass's three-argument onFailure directly, since no callback exists on
			// this path.
			onFailure(null, networkError,body.getFlag());
		}
	}

	/**
	 * Joins headers as "name=value&", e.g. "platform=1&deviceId=…&", then drops the last "&";
	 * httpReq adds the headers first, so the list is not empty.
	 */
	private void logUrl(String url, RequestParams params) {
		String headerText = "";
		java.util.List<RequestParams.HeaderItem> headers = params.getHeaders();
		for (RequestParams.HeaderItem header : headers){
			// 登录令牌不写入日志
			String value = "token".equals(header.header.getName()) ? "***" : header.header.getValue();
			headerText += (header.header.getName()+"="+value+"&");
		}
		LogUtils.d("head:{"+headerText.substring(0, headerText.length()-1)+"}");
		LogUtils.d("url:"+url);
	}

	/**
	 * Subclasses implement this, but httpReq never calls it.
	 */
	public abstract void onHttpStart();

	public abstract void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response, ResultBody body);

	public abstract void onFailure(HttpException error, String msg,int flag);

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}
	
	CircularProgressView circularProgressView;
	View pro;
	RelativeLayout layout;
	RelativeLayout probg;
	TextView t_content;
	/**
	 * Must run before showProgress or removeProgress do anything; the overlay is inflated once per
	 * instance and starts hidden.
	 */
	public void initProgressView(Context context,View view,LayoutInflater inflater,int layoutid){
		if(pro==null){
			pro = inflater.inflate(R.layout.progress, null, false);
			circularProgressView=(CircularProgressView)pro.findViewById(R.id.circularProgressView);
			t_content=(TextView)pro.findViewById(R.id.t_content);
			circularProgressView.resetAnimation();
			probg=(RelativeLayout)pro.findViewById(R.id.probg);
			circularProgressView.setVisibility(View.GONE);
			probg.setVisibility(View.GONE);
		}
		if(layout==null){
			// If no view has layoutid, layout stays null and a later call tries to attach the
			// overlay again.
			layout=(RelativeLayout)view.findViewById(layoutid);
			if(layout!=null){
				layout.addView(pro);
			}
		}
	}


	/**
	 * The text is updated even when the overlay is already showing.
	 */
	public void  showProgress(Context context,String content){
		if (circularProgressView != null) {
			if (circularProgressView.getVisibility()!=View.VISIBLE) {
				circularProgressView.setVisibility(View.VISIBLE);
				probg.setVisibility(View.VISIBLE);
			}
			t_content.setText(content);
		}
	}

	public void showProgress(Context context) {
		if (circularProgressView != null) {
			if (circularProgressView.getVisibility()!=View.VISIBLE) {
				circularProgressView.setVisibility(View.VISIBLE);
				probg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing when the overlay was never set up or is already hidden.
	 */
	public void removeProgress(){

		if (circularProgressView != null && circularProgressView.getVisibility()==View.VISIBLE) {
			circularProgressView.setVisibility(View.GONE);
			probg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Once onDestroy sets this true, nothing in this class resets it.
	 */
	boolean isCancelled = false;
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	Handler handler=new Handler();
}
