/*
 * Shows the result page after payment, chosen by the ChatType extra that PayActivity passes along
 * with the DoctorBean under "data" and the paytype string. Each page goes into layout_content with
 * replace and is skipped if a page with its class-name tag is already attached. The TC and
 * appointment pages finish the activity on viewtype 2.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.PayCallEndFragment;
import com.garvelor.patient.fragment.PayIMEndFragment;
import com.garvelor.patient.fragment.PayTCEndFragment;
import com.garvelor.patient.fragment.PayYYEndFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PayEndActivity extends BaseActivity {
	private PayIMEndFragment payIMEndFragment;
	private PayCallEndFragment payCallEndFragment;

	/**
	 * Holds "0", "1" or null, as set by PayActivity's two showStartChatFragment forms. Only the IM
	 * result page receives it.
	 */
	public String paytype;
	DoctorBean doctorBean;

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	private int ChatType;
	private PayTCEndFragment payTCEndFragment;
	private PayYYEndFragment payYYEndFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payend);
		ChatType = getIntent().getIntExtra("ChatType", 0);
		paytype = getIntent().getStringExtra("paytype");
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("data");
		// 1 gives the IM result, 2 the call result, 3 and 9 the same appointment result page, and
		// 5 to 8 the TC result. Any other value, including the 0 default for a missing extra,
		// shows nothing.
		if (ChatType == 1) {
			showPayEndfragment(doctorBean);
		} else if (ChatType == 2) {
			showPayCallEndfragment(doctorBean);
		} else if (ChatType == 3) {
			showPayYYEndfragment(doctorBean);
		}else if (ChatType == 9) {
			showPayYYEndfragment(doctorBean);
		} else if (ChatType == 5 || ChatType == 6 || ChatType == 7
				|| ChatType == 8) {
			showPayTCEndfragment(doctorBean);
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

	private void showStartChatFragment(int Viewtype) {

	}

	/**
	 * TC result for ChatTypes 5 to 8. Viewtype 2 closes the activity, and other viewtypes are
	 * ignored.
	 */
	public void showPayTCEndfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayTCEndFragment.class.getName()) == null) {
			payTCEndFragment = new PayTCEndFragment();
			payTCEndFragment.setDoctorBean(doctorBean);
			payTCEndFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						finish();
					}
				}
			});
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, payTCEndFragment,
							PayTCEndFragment.class.getName()).commit();
		}
	}

	/**
	 * Used for both appointment kinds, 3 and 9; because the tag is the class name, only one
	 * instance is ever attached. Viewtype 2 closes the activity.
	 */
	public void showPayYYEndfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayYYEndFragment.class.getName()) == null) {
			payYYEndFragment = new PayYYEndFragment();
			payYYEndFragment.setDoctorBean(doctorBean);
			payYYEndFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						finish();
					}
				}
			});
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, payYYEndFragment,
							PayYYEndFragment.class.getName()).commit();
		}
	}

	/**
	 * Call result for ChatType 2. Viewtype 2 is routed to showStartChatFragment with the current
	 * ChatType rather than finishing.
	 */
	public void showPayCallEndfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayCallEndFragment.class.getName()) == null) {
			payCallEndFragment = new PayCallEndFragment();
			payCallEndFragment.setDoctorBean(doctorBean);
			payCallEndFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						showStartChatFragment(ChatType);
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, payCallEndFragment,
							PayCallEndFragment.class.getName()).commit();
		}
	}

	/**
	 * IM result for ChatType 1, and the only result page that is given paytype. Viewtype 2 is
	 * routed to showStartChatFragment.
	 */
	public void showPayEndfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayIMEndFragment.class.getName()) == null) {
			payIMEndFragment = new PayIMEndFragment();
			payIMEndFragment.setDoctorBean(doctorBean);
			payIMEndFragment.setPaytype(paytype);
			payIMEndFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						showStartChatFragment(ChatType);
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, payIMEndFragment,
							PayIMEndFragment.class.getName()).commit();
		}
	}

}
