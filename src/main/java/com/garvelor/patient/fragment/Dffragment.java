/*
 * Shows a simple step screen whose next button, after a short wait, reports success to the host
 * and closes itself. No request is sent, so the HTTP callbacks stay empty.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class Dffragment extends BaseFragment implements
		View.OnClickListener {
	private TextView t_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.df, null, false);
		setTitle(v, R.string.df);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back finishes the hosting activity rather than popping only this fragment.
				getActivity().finish();
			}
		});
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		initProgressView(getActivity(), v, inflater, R.id.bg);
		return v;
	}




	@Override
	public void reqData(boolean showDialog) {
		showProgress(getActivity());
		// After 500 ms the runnable removes the progress, sends EVENT_OK with no payload and pops
		// the back stack, in that order.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// A page left within the delay has nothing more to do.
				if (!isAdded()) {
					return;
				}
				removeProgress();
				fragmentCallBack.onClick(Dffragment.this, FragmentEvent.EVENT_OK, null);
				getFragmentManager().popBackStack();
			}
		}, 500);

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int arg2) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			// The true flag passed here is not read by reqData, which always shows progress.
			reqData(true);
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
