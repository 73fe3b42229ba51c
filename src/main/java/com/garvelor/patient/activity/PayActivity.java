/*
 * Hosts the payment step for one doctor service: onCreate reads the ChatType and DoctorBean extras
 * and shows one detail page in layout_content. Each page reports back through an
 * OnFragmentCallBack, and viewtype 2 moves on. From a detail page, a bean whose isToPay() is true
 * goes to the PaylackFragment page; otherwise the activity finishes and opens PayEndActivity with
 * ChatType, the bean and a paytype extra. The isvip flag is set once from the bean in onCreate and
 * is read by the callbacks when they fire. Appointment editing can start HealthActivity for a
 * result, and the chosen Person is sent back to the edit page.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.BaseFragment;
import com.garvelor.patient.fragment.PayCallDetailFragment;
import com.garvelor.patient.fragment.PayIMDetailFragment;
import com.garvelor.patient.fragment.PayTCDetailFragment;
import com.garvelor.patient.fragment.PayYYDetailFragment;
import com.garvelor.patient.fragment.PaylackFragment;
import com.garvelor.patient.fragment.YYDetailEditFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PayActivity extends BaseActivity {
	private PayIMDetailFragment payImDetailFragment;
	private PaylackFragment paylackFragment;
	private PayCallDetailFragment payCallDetailFragment;
	private PayTCDetailFragment payTCDetailFragment;
	private YYDetailEditFragment yyDetailEditFragment;
	private PayYYDetailFragment payYYDetailFragment;
	/**
	 * Starts true, but onCreate always overwrites it with doctorBean.isVip() before any page is
	 * built. The detail pages get it as their has-pay flag, and the three-argument
	 * showStartChatFragment uses it to choose paytype.
	 */
	private boolean isvip = true;

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only request code 1 with result code 1 is handled; both launches of HealthActivity from
		// the edit page use request code 1, and the result Intent must carry a Person under
		// "data". yyDetailEditFragment is assigned only in showYYeditMain, so this relies on the
		// ChatType 3 path having run.
		if (arg0 == 1 && arg1 == 1) {
			Person data = (Person) arg2.getSerializableExtra("data");
			yyDetailEditFragment.ref(data);

		}

	}

	/**
	 * Builds the appointment edit page for ChatType 3 unless a page tagged with its class name is
	 * already attached. Viewtype 2 opens the pay detail on top of it. Viewtypes 5 and 9 both start
	 * HealthActivity with showType 2 and request code 1, whose result comes back through
	 * onActivityResult.
	 */
	private void showYYeditMain(final DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				YYDetailEditFragment.class.getName()) == null) {
			yyDetailEditFragment = new YYDetailEditFragment();
			yyDetailEditFragment.setDoctorBean(doctorBean);
			yyDetailEditFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						showPayYYfragment((DoctorBean) arg);
					} else if (viewtype == 5) {
						Intent intent = new Intent(PayActivity.this,
								HealthActivity.class);
						intent.putExtra("data", (DoctorBean) arg);
						intent.putExtra("showType", 2);
						startActivityForResult(intent, 1);
					} else if (viewtype == 9) {
						Intent intent = new Intent(PayActivity.this,
								HealthActivity.class);
						intent.putExtra("data", (DoctorBean) arg);
						intent.putExtra("showType", 2);
						startActivityForResult(intent, 1);
					}
				}
			});
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, yyDetailEditFragment,
							YYDetailEditFragment.class.getName()).commit();
		}

	}

	/**
	 * Service kind from the launching Intent, 0 if absent. It picks the first page, is forwarded
	 * to PayEndActivity, and decides the showType on the lack-of-funds page.
	 */
	private int ChatType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		ChatType = getIntent().getIntExtra("ChatType", 0);
		DoctorBean doctorBean = (DoctorBean) getIntent().getSerializableExtra(
				"data");
		// The "data" extra must be a DoctorBean; isVip() is read before any page exists, so every
		// page's has-pay flag matches it.
		isvip = doctorBean.isVip();
		// Mapping: 1 gives the IM detail, 2 the call detail, 3 the appointment edit page, 5 to 8
		// the TC detail, and 9 the appointment pay detail as the root page. Any other value,
		// including the default 0, leaves layout_content empty.
		if (ChatType == 1) {
			showPayfragment(doctorBean);
		} else if (ChatType == 2) {
			showPayCallfragment(doctorBean);
		} else if (ChatType == 3) {
			showYYeditMain(doctorBean);
		} else if (ChatType == 5 || ChatType == 6 || ChatType == 7
				|| ChatType == 8) {
			showPayTCfragment(doctorBean);
		} else if (ChatType == 9) {
			showPayYYfragment2(doctorBean);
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

	/**
	 * Two-argument form used by the TC page and the lack page. It always sends paytype "0" and
	 * never broadcasts, whatever isvip is.
	 */
	private void showStartChatFragment(int Viewtype, DoctorBean doctorBean) {
		finish();
		Intent intent = new Intent(PayActivity.this, PayEndActivity.class);
		intent.putExtra("paytype", "0");
		intent.putExtra("ChatType", ChatType);
		intent.putExtra("data", doctorBean);
		startActivity(intent);
	}

	/**
	 * Three-argument form, used after a detail page when no payment is due. paytype is "1" only
	 * when isvip is true; otherwise the extra is left out and PayEndActivity reads null. For
	 * ChatType 9 it first broadcasts BaseFragment.TYPE_CHANGE.
	 */
	private void showStartChatFragment(int Viewtype, DoctorBean doctorBean,
			boolean isvip) {
		if (ChatType == 9) {
			sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE));
		}
		finish();
		Intent intent = new Intent(PayActivity.this, PayEndActivity.class);
		if (isvip)
			intent.putExtra("paytype", "1");
		intent.putExtra("ChatType", ChatType);
		intent.putExtra("data", doctorBean);
		startActivity(intent);
	}

	public void showPayTCfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayTCDetailFragment.class.getName()) == null) {
			payTCDetailFragment = new PayTCDetailFragment();
			payTCDetailFragment.setDoctorBean(doctorBean);
			payTCDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						showStartChatFragment(ChatType, doctorBean);
					}
				}
			});
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, payTCDetailFragment,
							PayTCDetailFragment.class.getName()).commit();
		}
	}

	/**
	 * Root appointment pay page for ChatType 9. It replaces the content and is not on the back
	 * stack, so its close button finishes the activity. It shares its tag with showPayYYfragment,
	 * so whichever runs first blocks the other.
	 */
	public void showPayYYfragment2(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayYYDetailFragment.class.getName()) == null) {
			payYYDetailFragment = new PayYYDetailFragment();
			payYYDetailFragment.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PayActivity.this.finish();
				}
			});
			payYYDetailFragment.setHaspay(isvip);
			payYYDetailFragment.setDoctorBean(doctorBean);
			payYYDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						if (!doctorBean.isToPay()) {
							showStartChatFragment(ChatType, doctorBean, isvip);
						} else
							showPaypaylackfragment(doctorBean);
					}
				}
			});
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, payYYDetailFragment,
							PayYYDetailFragment.class.getName()).commit();
		}

	}

	/**
	 * Appointment pay page stacked over the edit page and reached from that page's viewtype 2. It
	 * is added with addToBackStack, so its close button pops the stack and returns to the edit
	 * page instead of finishing.
	 */
	public void showPayYYfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayYYDetailFragment.class.getName()) == null) {
			payYYDetailFragment = new PayYYDetailFragment();
			payYYDetailFragment.setHaspay(isvip);
			payYYDetailFragment.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payYYDetailFragment.getFragmentManager().popBackStack();
				}
			});
			payYYDetailFragment.setDoctorBean(doctorBean);
			payYYDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						if (!doctorBean.isToPay()) {
							showStartChatFragment(ChatType, doctorBean, isvip);
						} else
							showPaypaylackfragment(doctorBean);
					}
				}
			});
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.add(R.id.layout_content, payYYDetailFragment,
							PayYYDetailFragment.class.getName()).commit();
		}

	}

	/**
	 * Shown when the chosen bean reports isToPay(), and added on the back stack so Back returns to
	 * the detail page beneath. It writes showType into the passed bean: ChatType 9 becomes 3, and
	 * every other ChatType passes through unchanged, e.g. 2 stays 2. Its viewtype 2 goes through
	 * the two-argument showStartChatFragment, so paytype is "0".
	 */
	public void showPaypaylackfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PaylackFragment.class.getName()) == null) {
			paylackFragment = new PaylackFragment();
			doctorBean.setShowType(ChatType == 9 ? 3 : ChatType);
			paylackFragment.setDoctorBean(doctorBean);
			paylackFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						showStartChatFragment(ChatType, doctorBean);
					}
				}
			});
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.add(R.id.layout_content, paylackFragment,
							PaylackFragment.class.getName()).commit();
		}

	}

	/**
	 * Call detail for ChatType 2. Like the IM and appointment pages, it branches on isToPay() of
	 * the bean that comes back with viewtype 2.
	 */
	public void showPayCallfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayCallDetailFragment.class.getName()) == null) {
			payCallDetailFragment = new PayCallDetailFragment();
			payCallDetailFragment.setHaspay(isvip);
			payCallDetailFragment.setDoctorBean(doctorBean);
			payCallDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						if (!doctorBean.isToPay())
							showStartChatFragment(ChatType, doctorBean, isvip);
						else
							showPaypaylackfragment(doctorBean);
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, payCallDetailFragment,
							PayCallDetailFragment.class.getName()).commit();
		}
	}

	/**
	 * IM detail for ChatType 1, built with the same isToPay() branch as the call page.
	 */
	public void showPayfragment(DoctorBean doctorBean) {
		if (getSupportFragmentManager().findFragmentByTag(
				PayIMDetailFragment.class.getName()) == null) {
			payImDetailFragment = new PayIMDetailFragment();
			payImDetailFragment.setDoctorBean(doctorBean);
			payImDetailFragment.setHaspay(isvip);
			payImDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int viewtype, Object arg) {
					if (viewtype == 2) {
						DoctorBean doctorBean = (DoctorBean) arg;
						if (!doctorBean.isToPay())
							showStartChatFragment(ChatType, doctorBean, isvip);
						else
							showPaypaylackfragment(doctorBean);
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, payImDetailFragment,
							PayIMDetailFragment.class.getName()).commit();
		}
	}

}
