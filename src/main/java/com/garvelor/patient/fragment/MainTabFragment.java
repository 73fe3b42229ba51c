/*
 * Hosts three tab fragments in one container and switches between them from a bottom bar. Each tab
 * is created only when the child fragment manager has none under its class-name tag, so tabs that
 * survive a recreation are reused rather than added a second time. A switch shows one fragment and
 * hides the others in a single transaction, so each tab keeps its state. On resume it either shows
 * the logout dialog, if setLogout(true) came first, or connects the IM once. The dialog's button
 * and the third tab's callback type 4 both end in EVENT_LOGOUT to this fragment's own callback.
 */
package com.garvelor.patient.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import io.rong.imlib.RongIMClient;

/**
 * 主界面：首页、咨询和我的三个标签，底部标签栏切换。Logs out through callback 4.
 */
public class MainTabFragment extends BaseFragment implements View.OnClickListener {

	private boolean haslog;// 之前已登录
	private boolean logout;// 自动登录失败
	private String logOutMessge;
	/**
	 * Set before the connect call, so every later onResume returns early from connectIM.
	 */
	private boolean hasConnect;

	private TextView[] tabs;
	private Fragment[] fragments;
	/**
	 * Index shared by tabs and fragments; it starts at 0, the home tab, and onCreateView reopens
	 * whichever tab it holds.
	 */
	private int current;

	public void setHaslog(boolean haslog) {
		this.haslog = haslog;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public void setLogOutMessge(String logOutMessge) {
		this.logOutMessge = logOutMessge;
	}

	/**
	 * 被迫下线：the server's message, then callback 4 on confirm.
	 */
	public void onLogout(String msg) {
		showLogoutDialog(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintab, null, false);
		// The order here must match the fragments array, because showTab selects tabs[i] for
		// fragments[i].
		tabs = new TextView[] { (TextView) v.findViewById(R.id.tab_home),
				(TextView) v.findViewById(R.id.tab_chat), (TextView) v.findViewById(R.id.tab_mine) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MainTab1 mainTab1 = (MainTab1) fm.findFragmentByTag(MainTab1.class.getName());
		if (mainTab1 == null) {
			mainTab1 = new MainTab1();
			ft.add(R.id.tab_content, mainTab1, MainTab1.class.getName());
		}
		MainTab2 mainTab2 = (MainTab2) fm.findFragmentByTag(MainTab2.class.getName());
		if (mainTab2 == null) {
			mainTab2 = new MainTab2();
			ft.add(R.id.tab_content, mainTab2, MainTab2.class.getName());
		}
		MainTab3 mainTab3 = (MainTab3) fm.findFragmentByTag(MainTab3.class.getName());
		if (mainTab3 == null) {
			mainTab3 = new MainTab3();
			ft.add(R.id.tab_content, mainTab3, MainTab3.class.getName());
		}
		// Set on new and found instances alike, so a reused third tab also forwards type 4.
		mainTab3.setFragmentCallBack(new OnFragmentCallBack() {
			@Override
			public void onClick(Fragment fragment, int type, Object o) {
				if (type == 4) {
					fragmentCallBack.onClick(MainTabFragment.this, FragmentEvent.EVENT_LOGOUT, o);
				}
			}
		});
		fragments = new Fragment[] { mainTab1, mainTab2, mainTab3 };
		// Uses the transaction that added the tabs, so the adds and the first show/hide commit
		// together.
		showTab(current, ft);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (logout) {
			showLogoutDialog(logOutMessge);
		} else {
			connectIM();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// A tap on the tab already shown changes nothing.
			if (tabs[i] == v && i != current) {
				showTab(i, getChildFragmentManager().beginTransaction());
			}
		}
	}

	private void showTab(int index, FragmentTransaction ft) {
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		// Allowing state loss keeps a switch made after the state was saved from throwing.
		ft.commitAllowingStateLoss();
		current = index;
	}

	private void showLogoutDialog(String msg) {
		// The dialog needs an activity; when detached, nothing is shown.
		if (getActivity() == null) {
			return;
		}
		// A null or empty message falls back to the default text.
		String content = StringUtil.isStringEmpty(msg) ? "登录已失效，请重新登录" : msg;
		showDialogLogOut("提示", content, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragmentCallBack.onClick(MainTabFragment.this, FragmentEvent.EVENT_LOGOUT, null);
			}
		});
	}

	/** Connects the IM with the login's token, once. */
	private void connectIM() {
		if (hasConnect) {
			return;
		}
		hasConnect = true;
		MyApplication.getIns().connect(new MyApplication.RongCallBack() {
			@Override
			public void onSuccess(String userId) {
				LogUtils.i("融云连接成功");
				// Tells receivers of UPDATACHATLIST, such as a chat list, to refresh now that the
				// IM is connected.
				MyApplication.getIns().sendBroadcast(new Intent(UPDATACHATLIST));
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				LogUtils.e("融云连接失败");
			}

			@Override
			public void onTokenIncorrect() {
				LogUtils.e("融云token无效");
			}
		});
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
}
