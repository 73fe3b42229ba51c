/*
 * Shows the account balance page. onCreate reads the accountBalance string extra, and
 * showMainfragment puts a PayMyFragment, given that balance as a float, into layout_content; any
 * callback from the page finishes the activity.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.PayMyFragment;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PayMyActivity extends BaseActivity {
	private PayMyFragment fragment;
	String accountBalance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		accountBalance = getIntent().getStringExtra("accountBalance");
		showMainfragment();
	}

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only shows a toast with the request code; the result is not otherwise used.
		ToastUtil.showToast(PayMyActivity.this, "页面支付：arg0:" + arg0);
	}

	public void showMainfragment() {
		// A page that the manager restored is kept and gets its fields and callback again; only a
		// new one is added.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				PayMyFragment.class.getName());
		// Runs when nothing was restored, or when a page was restored but this new activity
		// instance has not wired it yet. If both exist, the page is already set up and nothing
		// happens.
		if (restored == null || fragment == null) {
			fragment = restored == null ? new PayMyFragment() : (PayMyFragment) restored;
			// accountBalance must parse as a float, e.g. "12.5" gives 12.5f; Float.valueOf throws
			// for null or non-numeric text.
			fragment.setYuer(Float.valueOf(accountBalance));
			fragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					finish();
				}
			});
			if (restored == null) getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, fragment,
							PayMyFragment.class.getName()).commit();
		}
	}

	@Override
	public void reqData(boolean needForce) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody arg1) {

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

}
