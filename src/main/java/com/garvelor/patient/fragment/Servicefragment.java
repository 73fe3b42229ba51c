/*
 * Shows the service agreement text, filling the view first from a cached copy in preferences and
 * then refreshing it from the server. onCreateView reads the cache, renders it as HTML and calls
 * getData. getData asks for a progress dialog only when nothing is cached. onSuccess overwrites
 * both the cache and the view when the server answers with code 1. reqData sends no request: it
 * shows progress for 500 ms, then reports EVENT_OK to the callback and pops the back stack.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 服务协议与隐私条款
 */
public class Servicefragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Receives the agreement HTML twice: once from the cache in onCreateView and again from the
	 * server in onSuccess.
	 */
	TextView editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about, null, false);
		setTitle(v, R.string.about2);
		initBack(v, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.bg);
		editText = (TextView) v.findViewById(R.id.editText);

		// The default is an empty string, so a first launch renders an empty view until the server
		// responds.
		String content = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("yhyscontent", "");
		editText.setText(Html.fromHtml(content));
		// With cached text on screen the refresh runs silently; the dialog appears only when the
		// cache is empty.
		getData(StringUtil.isStringEmpty(content));
		return v;
	}

	public void getData(boolean showDialog) {
		RequestParams requestParams = new RequestParams();
		ResultBody resultBody = new ResultBody();
		// Flag 1 tags this request; onSuccess here does not check it, because this fragment sends
		// only this one request.
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.GET, DemoApi.HOST + DemoApi.getUserProtocol, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {
		// The Handler with no arguments binds to the calling thread's looper, so the delayed block
		// runs on that thread 500 ms later.
		showProgress(getActivity());
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeProgress();
				fragmentCallBack.onClick(Servicefragment.this, FragmentEvent.EVENT_OK, null);
				getFragmentManager().popBackStack();
			}
		}, 500);
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {

		// Any other code leaves both the cached and the shown text as they were. optString returns
		// an empty string when "content" is absent, which would be stored and make the next open
		// show the dialog again.
		if (body.getCode() == 1) {
			String content = body.getResult().optString("content");
			// Caching here is what lets the next onCreateView show the text at once and skip the
			// dialog.
			ConfigUtil.getPreferenceConfig(getActivity()).setString("yhyscontent", content);
			editText.setText(Html.fromHtml(content));
		}

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			reqData(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
