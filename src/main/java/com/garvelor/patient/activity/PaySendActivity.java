/*
 * Runs a send flow for one doctor. onCreate reads the DoctorBean under "data", and
 * showMainfragment puts a Sendfragment into layout_content. Its callback opens either a list page
 * or a pay page, each added on the back stack over the main page so Back returns to it. Only the
 * pay page ends the activity.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.PaySendFragment;
import com.garvelor.patient.fragment.SendListfragment;
import com.garvelor.patient.fragment.Sendfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PaySendActivity extends BaseActivity {
	private PaySendFragment fragment;
	DoctorBean doctorBean;
	private Sendfragment sendfragment;
	private SendListfragment sendListfragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("data");
		showMainfragment();
	}

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	public void showMainfragment() {
		if (getSupportFragmentManager().findFragmentByTag(
				Sendfragment.class.getName()) == null) {
			sendfragment = new Sendfragment();
			sendfragment.setDoctorBean(doctorBean);
			sendfragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					// Viewtype 19 opens the list page, and every other viewtype opens the pay
					// page. In both cases arg must be a DoctorBean or the cast throws.
					if (viewtype == 19) {
						DoctorBean doc = (DoctorBean) arg;
						showAllfragment(doc);
					} else {
						DoctorBean doc = (DoctorBean) arg;
						showPayfragment(doc);
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, sendfragment,
							Sendfragment.class.getName()).commit();
		}
	}

	/**
	 * The page is added rather than replaced, so the main page stays underneath. Its callback
	 * ignores all clicks.
	 */
	public void showAllfragment(DoctorBean doc) {
		if (getSupportFragmentManager().findFragmentByTag(
				SendListfragment.class.getName()) == null) {
			sendListfragment = new SendListfragment();
			sendListfragment.setDoctorBean(doc);
			sendListfragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
				}
			});
			getSupportFragmentManager().beginTransaction()
					.addToBackStack(null)
					.add(R.id.layout_content, sendListfragment,
							SendListfragment.class.getName()).commit();
		}
	}

	/**
	 * The tag check means a second request while a pay page is attached does nothing. Any viewtype
	 * from this page finishes the whole activity, not just this page.
	 */
	public void showPayfragment(DoctorBean doc) {
		if (getSupportFragmentManager().findFragmentByTag(
				PaySendFragment.class.getName()) == null) {
			fragment = new PaySendFragment();
			fragment.setDoctorBean(doc);
			fragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					finish();
				}
			});
			getSupportFragmentManager().beginTransaction()
					.addToBackStack(null)
					.add(R.id.layout_content, fragment,
							PaySendFragment.class.getName()).commit();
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
