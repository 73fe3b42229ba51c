/*
 * Shows the about-us text as HTML, showing the copy cached in preferences at once and then
 * refreshing it from the server. A progress dialog is shown for the request only when nothing is
 * cached yet. A successful reply with code 1 replaces both the cache and the displayed text, and a
 * failure leaves the cached copy on screen. reqData is a separate confirm path that reports
 * EVENT_OK to the host and pops this fragment after a short delay.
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
import com.garvelor.patient.callback.BaseFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class Aboutfragment extends BaseFragment implements View.OnClickListener {

	TextView editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about, null, false);
		setTitle(v, R.string.about);
		initBack(v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity rather than popping this fragment.
				getActivity().finish();
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.bg);
		editText = (TextView) v.findViewById(R.id.editText);
		String yjcontent = ConfigUtil.getPreferenceConfig(getActivity()).getString("yjcontent", "");
		editText.setText(Html.fromHtml(yjcontent));
		// An empty cache means a first visit, so the request shows progress; otherwise it
		// refreshes quietly behind the cached text.
		getData(StringUtil.isStringEmpty(yjcontent));
		return v;
	}

	public void getData(boolean showDialog) {
		RequestParams requestParams = new RequestParams();
		final ResultBody resultBody = new ResultBody();
		// Flag 1 is attached to the ResultBody passed into the request.
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.GET, DemoApi.HOST + DemoApi.GETABOUTUS, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {
		showProgress(getActivity());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				removeProgress();
				fragmentCallBack.onClick(Aboutfragment.this, BaseFragmentCallBack.FragmentEvent.EVENT_OK, null);
				getFragmentManager().popBackStack();
			}
		}, 500);

	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {
		if (resultBody.getCode() == 1) {
			// A reply without "content" yields an empty string, which is cached and clears the
			// displayed text.
			String optString = resultBody.getResult().optString("content");
			ConfigUtil.getPreferenceConfig(getActivity()).setString("yjcontent", optString);
			editText.setText(Html.fromHtml(optString));
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:// 确定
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
