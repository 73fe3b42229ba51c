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
	
	private Dffragment dffragment;
	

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
		// A page that the manager restored is kept and gets its callback again; only a new one is added.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				Dffragment.class.getName());
		if (restored == null || dffragment == null) {
			dffragment = restored == null ? new Dffragment() : (Dffragment) restored;
			dffragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int event, Object data) {
					// Every click event from the fragment, whatever its code or data, closes this
					// activity.
					DfActivity.this.finish();
				}
			});
			if (restored == null) getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, dffragment,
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
