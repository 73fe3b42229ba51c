/*
 * Collects feedback text and posts it with the stored userId. Empty text is rejected with a toast
 * and no request is made. A reply with code 1 shows the server's message, reports EVENT_OK to the
 * callback and pops the back stack. Other replies and failures leave the form as it is.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.StringUtil;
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
 * 意见反馈
 */
public class Yjfragment extends BaseFragment implements View.OnClickListener {
	private TextView t_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yjlayout, null, false);
		setTitle(v, R.string.fk);
		edit_contene = (EditText) v.findViewById(R.id.edit_contene);
		initProgressView(getActivity(), v, inflater, R.id.out);
		initBack(v, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back finishes the whole activity instead of popping this fragment.
				getActivity().finish();
			}
		});
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		initProgressView(getActivity(), v, inflater, R.id.bg);
		return v;
	}

	private EditText edit_contene;

	/**
	 * The userId falls back to an empty string when none is stored. The content is sent exactly as
	 * it was typed.
	 */
	public void addData(boolean showDialog, String content) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// This text appears only when showDialog is true.
		resultBody.setProgressMessage("正在发送...");
		// Flag 1 tags the request; onSuccess here handles only this one request type, so it does
		// not check the flag.
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.ADDUSERADVICE, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// On any other code the typed text stays, so the user can send it again.
		if (body.getCode() == 1) {
			ToastUtil.showToastCenter(getActivity(), body.getMessage());
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_OK, null);
			// EVENT_OK is reported before the pop, while the fragment is still attached.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			String content = edit_contene.getText().toString();
			// Empty input is caught here, so no request with empty content is ever sent.
			if (StringUtil.isStringEmpty(content)) {
				ToastUtil.showToastCenter(getActivity(), "内容不能为空");
				return;
			}
			// showDialog is true here, so the "正在发送..." progress message is shown while the
			// request runs.
			addData(true, content);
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
