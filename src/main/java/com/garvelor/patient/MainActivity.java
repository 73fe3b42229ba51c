/*
 * Hosts one screen at a time in R.id.main_content and moves between the welcome, login, register,
 * forgot-password, change-password and main tab fragments. Each fragment reports back through an
 * OnFragmentCallBack with an integer type code, and the activity reacts to that code and to the
 * "islogin" preference. A fragment is looked up by its class name as tag and is only created when
 * none is found. The last instance is kept in a field so the remove methods and other callbacks
 * can reach it. A doctorId query parameter from a VIEW intent is held in doctorid and opens the
 * doctor detail page once the main tab exists.
 */
package com.garvelor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvelor.patient.activity.BaseActivity;
import com.garvelor.patient.activity.DoctorDetailActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.ChangePasswordFragment;
import com.garvelor.patient.fragment.FogetPasswordFragment;
import com.garvelor.patient.fragment.LoginFragment;
import com.garvelor.patient.fragment.MainTabFragment;
import com.garvelor.patient.fragment.RegistFragment;
import com.garvelor.patient.fragment.WelcomFragment;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.a.util.AppInfoUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.yishabeila.gsd.ExampleGuideActivity;

public class MainActivity extends BaseActivity {

	/**
	 * Each field holds the instance the matching show method last created or reused. The remove
	 * methods pass these fields to the transaction, so a field must point at the fragment
	 * registered under its tag.
	 */
	WelcomFragment welcomFragment;
	private LoginFragment loginFragment;
	private RegistFragment registFragment;
	private MainTabFragment mainTabFragment;
    private ChangePasswordFragment changePasswordFragment;
    private FogetPasswordFragment fogetPasswordFragment;

    /**
     * Pending deep-link doctor id. It is set from VIEW intents and cleared to "" after the detail
     * page is started, so one link opens that page once.
     */
    String doctorid;
    long mExitTime;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this);

        // 获取数据
        if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())){
            this.getIntent().getScheme();
            doctorid = this.getIntent().getData().getQueryParameter("doctorId");
        }

        // The "hideWel" extra skips the welcome page and the guide check it runs, going straight
        // to login or the main tab according to the saved "islogin" flag.
        if(getIntent().getBooleanExtra("hideWel", false)){
            boolean islogin = ConfigUtil.getPreferenceConfig(this).getBoolean(
                    "islogin", false);
            removeWelcomFragment();
            if (!islogin) {
                showLogInFragment();
                MyApplication.getIns().update(true);
            } else {
                // With logout false, showMainTab also opens any pending doctor link right after
                // adding the tab.
                showMainTab(true, false, "");
                MyApplication.getIns().update(true);
            }
        }else {
            showWelcomFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent calls below read the new link instead of the
        // one that first launched the activity.
        setIntent(intent);
        if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())){
            this.getIntent().getScheme();
            doctorid = this.getIntent().getData().getQueryParameter("doctorId");
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager
                .findFragmentByTag(MainTabFragment.class.getName());
        // Without a main tab (for example while login is still showing), doctorid is kept until
        // showMainTab calls showDoctordetail.
        if (fragment != null) {
            showDoctordetail();
        }
    }


    @Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Only a bare DoctorBean carrying the id is passed in the "data" extra. The putExtra overload
     * used needs DoctorBean to be Serializable or Parcelable.
     */
    private  void showDoctordetail(){

        //通过链接打开时跳转到医生详情页
        if(!StringUtil.isStringEmpty(doctorid)){
            Intent intent=new Intent(this, DoctorDetailActivity.class);
            DoctorBean doctorBean=new DoctorBean();
            doctorBean.setDoctorId(doctorid);
            // setFlags replaces all flags on the intent. SINGLE_TOP reuses a DoctorDetailActivity
            // that is already on top instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("data",doctorBean);
            startActivity(intent);
            doctorid="";
        }
    }

    @Override
	public void onLogout(Intent intent) {
		super.onLogout();
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(MainTabFragment.class.getName());
		if (fragment != null && mainTabFragment != null) {
			mainTabFragment.onLogout(intent.getStringExtra("msg"));
		}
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

	/**
	 * Does nothing when no fragment carries the welcome tag. commitAllowingStateLoss lets this run
	 * after the state has been saved without throwing, though the change may then be lost if the
	 * activity is restored.
	 */
	void removeWelcomFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(WelcomFragment.class.getName());
		if (fragment != null) {
			supportFragmentManager.beginTransaction().remove(welcomFragment)
					.commitAllowingStateLoss();
		}
	}

	void removeLoginFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(LoginFragment.class.getName());
		if (fragment != null) {
			supportFragmentManager.beginTransaction().remove(loginFragment)
					.commitAllowingStateLoss();
		}
	}

	void removeMainTabFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(MainTabFragment.class.getName());
		if (fragment != null) {
			supportFragmentManager.beginTransaction().remove(mainTabFragment)
					.commitAllowingStateLoss();
		}
	}

	public void showWelcomFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(WelcomFragment.class.getName());
		// A page that the manager restored is kept and gets its callback again; only a new one is added.
		if (fragment == null || welcomFragment == null) {
			// A restored fragment is cast and reused so that the callback below is attached to the
			// instance the manager actually shows.
			welcomFragment = fragment == null ? new WelcomFragment() : (WelcomFragment) fragment;
			welcomFragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onClick(Fragment fragment, int type, Object s) {

                    // The preference key includes the app version number, so a guide flag stored
                    // under one version is not found under another and the guide runs again.
                    boolean hasshowGuide = ConfigUtil.getPreferenceConfig(
                            MainActivity.this).getBoolean(
                            "guide" + AppInfoUtil.getAppVersionNumber(MainActivity.this), false);
                    if(!hasshowGuide){
                        // The welcome flow stops here. This activity finishes and the guide
                        // activity takes over.
                        startActivity(new Intent(MainActivity.this, ExampleGuideActivity.class));
                        MainActivity.this.finish();

                    }else {

                        boolean islogin = ConfigUtil.getPreferenceConfig(
                                MainActivity.this).getBoolean(
                                "islogin", false);
                        // The welcome page is removed before either branch runs. With "islogin"
                        // set and a type other than 3 or 4, nothing replaces it.
                        removeWelcomFragment();
                        if (!islogin) {
                            showLogInFragment();
                            MyApplication.getIns().update(true);
                        } else {
                            if(type==3){
                                showMainTab(true, false, "");
                                MyApplication.getIns().update(true);
                            }else if(type==4){
                                // Type 4 passes s as the logout message and must carry a String.
                                // Because logout is true, showMainTab skips analytics sign-in and
                                // the pending doctor link.
                                showMainTab(true, true, (String) s);
                            }
                        }

                    }

				}
			});
			// Only a freshly created page is committed; a restored one is already attached to the
			// container.
			if (fragment == null) supportFragmentManager.beginTransaction()
					.replace(R.id.main_content, welcomFragment,
							WelcomFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}

	/**
	 * replace clears whatever is in main_content. Type 3 opens the main tab, type 6 opens
	 * registration and type 7 opens forgot-password.
	 */
	public void showLogInFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(LoginFragment.class.getName());
		if (fragment == null) {
			loginFragment = new LoginFragment();
			loginFragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onClick(Fragment fragment, int type, Object s) {
					if (type == 3) {
						// hasLogin is false on this path, unlike the welcome and hideWel paths,
						// which pass true.
						showMainTab(false, false, "");
						removeLoginFragment();
					} else if (type == 6) {
						showRegistFragment();
					}else if(type==7){
                        showForgetFragment();
                    }
				}
			});
			supportFragmentManager.beginTransaction()
					.replace(R.id.main_content, loginFragment,
							LoginFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}

	/**
	 * add with addToBackStack keeps the login page underneath, so Back pops registration and
	 * returns to it.
	 */
	public void showRegistFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(RegistFragment.class.getName());
		if (fragment == null) {
			registFragment = new RegistFragment();
			registFragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onClick(Fragment fragment, int type, Object s) {
					if (type == 2) {
						// Relies on loginFragment being set, which holds because registration is
						// opened only from the login callback. Type 2 hands the login page a
						// String.
						loginFragment.loginWithPassword((String) s);
					} 
				}
			});
			supportFragmentManager.beginTransaction().addToBackStack(null)
					.add(R.id.main_content, registFragment,
							RegistFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}


    public void showChangepassFragment(String phone) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager
                .findFragmentByTag(ChangePasswordFragment.class.getName());
        if (fragment == null) {
            changePasswordFragment= new ChangePasswordFragment();
            // The phone number from the forgot-password page is set before the fragment is added,
            // so it is already present when the page is first shown.
            changePasswordFragment.setPhone(phone);
            changePasswordFragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int type, Object s) {
                    if (type == 2) {
                        loginFragment.loginWithPassword((String)s);
                    }
                }
            });
            supportFragmentManager.beginTransaction().addToBackStack(null)
                    .add(R.id.main_content, changePasswordFragment,
                            ChangePasswordFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Mirrors the other remove methods: it acts only when the forgot-password tag is found and
     * removes the instance held in fogetPasswordFragment.
     */
    public void removeForgetFragment(){
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager
                .findFragmentByTag(FogetPasswordFragment.class.getName());
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fogetPasswordFragment)
                    .commitAllowingStateLoss();
        }
    }

    public void showForgetFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager
                .findFragmentByTag(FogetPasswordFragment.class.getName());
        if (fragment == null) {
            fogetPasswordFragment = new FogetPasswordFragment();
            fogetPasswordFragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int type, Object s) {
                    // Type 2 carries the phone number as a String. The change-password page is
                    // stacked on top of forgot-password, so Back steps through both.
                    if (type == 2) {
                        String phone= (String) s;
                        showChangepassFragment(phone);
                    }
                }
            });
            supportFragmentManager.beginTransaction().addToBackStack(null)
                    .add(R.id.main_content, fogetPasswordFragment,
                            FogetPasswordFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager
                .findFragmentByTag(MainTabFragment.class.getName());
        // While the main tab is present, Back sends the whole task to the background instead of
        // finishing, so the activity and its fragments stay alive.
        if (fragment != null) {
            moveTaskToBack(true);
            MyApplication.getIns().initUpdate();

        }else {
            // In the other screens, the default handling pops register, forgot-password or
            // change-password off the back stack, or finishes the activity when the stack is
            // empty.
            super.onBackPressed();
        }

    }

    /**
     * hasLogin, logout and message are set on the new fragment before it is committed. Nothing
     * happens if a main tab is already registered.
     */
    private void showMainTab(boolean hasLogin, boolean logout, String message) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		Fragment fragment = supportFragmentManager
				.findFragmentByTag(MainTabFragment.class.getName());
		if (fragment == null) {
			if (!logout) {
				// Skipped for a logout entry, so the analytics profile is signed in only for a
				// normal entry with the current user id.
				MobclickAgent.onProfileSignIn(getAppUserId());
			}
			mainTabFragment = new MainTabFragment();
			mainTabFragment.setLogout(logout);
			mainTabFragment.setHaslog(hasLogin);
			mainTabFragment.setLogOutMessge(message);
			mainTabFragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onClick(Fragment fragment, int type, Object s) {
					// Type 4 signs the user out. It clears the saved password, userId and
					// "islogin" flag, disconnects RongIM and signs off analytics, then swaps the
					// main tab for the login page.
					if (type == 4) {

   	  	    	     	ConfigUtil.getPreferenceConfig(MainActivity.this)
					     				.setString("password", "");
						ConfigUtil.getPreferenceConfig(MainActivity.this).setString("userId", "");
						ConfigUtil.getPreferenceConfig(MainActivity.this).setBoolean("islogin", false);
                        MyApplication.getIns().disconnectRongIM();

						MobclickAgent.onProfileSignOff();
						removeMainTabFragment();
						showLogInFragment();
					}
				}
			});
			supportFragmentManager.beginTransaction()
					.replace(R.id.main_content, mainTabFragment,
							MainTabFragment.class.getName())
					.commitAllowingStateLoss();
			// Runs after the commit call so the detail page opens over the main tab. A logout
			// entry leaves doctorid pending.
			if(!logout){
                showDoctordetail();
            }

		}
	}

}
