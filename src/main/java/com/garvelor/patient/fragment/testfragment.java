/*
 * A fragment that inflates the select layout, sets its title from R.string.select and wires the
 * back control; its request and click callbacks are all empty.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class testfragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed, so the layout's root size attributes are not applied when
		// inflating.
		View v = inflater.inflate(R.layout.select, null, false);
		setTitle(v, R.string.select);
		initBack(v);
		return v;
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {

	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}

	@Override
	public void onClick(View v) {

	}

}
