package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.Dffragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class DfActivity extends BaseActivity {
	
	private Dffragment fDffragment;
	

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		showMainfragment();
	}
	
	public void showMainfragment() {
		// The tag check keeps a second Dffragment from being added when the FragmentManager has
		// already restored one.
		if (getSupportFragmentManager().findFragmentByTag(
				Dffragment.class.getName()) == null) {
			fDffragment = new Dffragment();
			fDffragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int event, Object data) {
					// Every click event from the fragment, whatever its code or data, closes this
					// activity.
					DfActivity.this.finish();
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, fDffragment,
							Dffragment.class.getName()).commit();
		}
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void reqData(boolean showDialog) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody ret) {
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}

}
