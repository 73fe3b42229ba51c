/*
 * Process-wide application object that sets up shared services on start and offers static helpers
 * to the rest of the app. onCreate stores the instance in a static field, so static helpers that
 * read preferences must run after it. A stored AES key and device id go into preferences through
 * saveDevDetail, and EncryptMessage later encrypts text with that key. The RongIM chat client is
 * connected from a timer task, and update checks are throttled by the time of the last check.
 */
package com.garvelor.patient;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.baidu.location.service.LocationService;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.PictureShowFragment;
import com.garvelor.patient.util.ImageManage;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

public class MyApplication extends Application {
	

	public static final int VIEW_IM = 1;
	public static final int VIEW_CALL = 2;
	public static final int VIEW_YUYUE = 3;
	public static final int VIEW_TAOCAN1 = 5;
	public static final int VIEW_TAOCAN2 = 6;
	public static final int VIEW_TAOCAN3 = 7;
	public static final int VIEW_TAOCAN4 = 8;
	public static final int VIEW_YUYUE_PAY = 9;
	/**
	 * Set in onCreate; static helpers such as getAeskey and saveDevDetail read preferences through
	 * it.
	 */
	static MyApplication ins;
	public static final String ROOT_URL1 = null;
	
	/**
	 * Created once in onCreate and shared by every EncryptMessage call.
	 */
	static JNCryptor cryptor;
	ImageManage bitmapUtils;
	public LocationService locationService;
	public Vibrator mVibrator;
	public void disconnectRongIM() {
		RongIM.getInstance().disconnect();
	}

	public interface RongCallBack {
		public void onSuccess(String userId);

		public void onError(RongIMClient.ErrorCode errorCode);

		public void onTokenIncorrect();
	}

	/**
	 * If the client already reports CONNECTED, the callback gets an empty user id at once.
	 * Otherwise a connect is started only in the main process, so other processes get no callback
	 * at all.
	 */
	public synchronized void connect(final RongCallBack rongCallBack) {
		
		if (RongIM.getInstance().getRongIMClient() != null) {

			RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus();

			if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
				rongCallBack.onSuccess("");
				return;
			}
		}
		// getCurProcessName returns null when no match is found, so the comparison is then false
		// and nothing is connected.
		if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			// 从SharedPreferences中取出rctoken
			final String rctoken = ConfigUtil.getPreferenceConfig(this).getString("rctoken", "");
			LogUtils.e("融云rctoken set:" + (rctoken != null && rctoken.length() > 0));
			// The previous connect's timer has run its one task; its thread ends here.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The delay of 0 runs the connect at once, on the timer's own background thread rather
			// than the caller's.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					RongIM.connect(rctoken, new RongIMClient.ConnectCallback() {

						@Override
						public void onSuccess(String arg0) {
							LogUtils.e("融云onSuccess:" + arg0);
							rongCallBack.onSuccess(arg0);
						}

						@Override
						public void onError(RongIMClient.ErrorCode arg0) {
							LogUtils.e("融云onError:" + arg0.getMessage());
							rongCallBack.onError(arg0);
						}

						@Override
						public void onTokenIncorrect() {
							LogUtils.e("融云onTokenIncorrect");
							rongCallBack.onTokenIncorrect();
						}
					});
				}
			}, 0);
		}
	}

	/**
	 * Built on first use and then reused for the life of the application.
	 */
	public ImageManage getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new ImageManage(this);
		}
		return bitmapUtils;
	}
	
	public void showBigPicture(final int position, final ArrayList<String> arraylist,FragmentManager fragmentManager) {
		  // The tag check stops a second picture viewer from being stacked over one already shown;
		  // it is added to the back stack, so Back removes it.
		  if (fragmentManager.findFragmentByTag(PictureShowFragment.class.getName()) == null) {
				PictureShowFragment f = new PictureShowFragment();
				f.setArrayList(arraylist);
				f.setPosition(position);
				fragmentManager.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).addToBackStack(null).add(android.R.id.content, f, PictureShowFragment.class.getName()).commit();
			}
		  }
		
	
	/**
	 * Stores the key that getAeskey returns and EncryptMessage uses; needs onCreate to have set
	 * the instance.
	 */
	static public void saveDevDetail(ResultBody resultBody){
		String aesKey = resultBody.getResult().optString("aesKey");
		String deviceId = resultBody.getResult().optString("deviceId");
		ConfigUtil.getPreferenceConfig(MyApplication.getIns()).setString("aeskey", aesKey);
		ConfigUtil.getPreferenceConfig(MyApplication.getIns()).setString("deviceId", deviceId);
	}
	public static int getAndroidOSVersion() {
		int osVersion;
		try {
			// VERSION.SDK is a string; a value that does not parse as an integer yields 0.
			osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}

		return osVersion;
	}

	boolean debug = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// With debug false, all five log levels are turned off.
		LogUtils.allowD = debug;
		LogUtils.allowE = debug;
		LogUtils.allowI = debug;
		LogUtils.allowV = debug;
		LogUtils.allowW = debug;
		ins = this;
		cryptor = new AES256JNCryptor();
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
		} else if ("io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
		}
		RongIM.init(this);
	}

	
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Scans the running processes for the one whose pid matches this process.
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	static public String getAeskey(){
		return ConfigUtil.getPreferenceConfig(MyApplication.getIns()).getString("aeskey", "");
	}
	/**
	 * Turns the message into UTF-8 bytes and encrypts them with the stored key used as the
	 * password. It returns the result as Base64 in DEFAULT mode, which adds line breaks.
	 */
	public static String EncryptMessage(String message){
		byte[] plaintext = null;
		try {
			plaintext = message.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] ciphertext = null;
		try {
			ciphertext = cryptor.encryptData(plaintext, getAeskey().toCharArray());
		} catch (CryptorException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(ciphertext, Base64.DEFAULT);
	}
	
	public static MyApplication getIns() {
		return ins;
	}

	public void initUpdate(){
		update(false);
	}
	/**
	 * Time of the last update check in milliseconds; 0 means no check has been made yet.
	 */
	long time;
	Timer timer;
	boolean isrun;
	/**
	 * Example: last check at 1,000,000 ms, now 5,000,000 ms; the gap of 4,000,000 is under
	 * 10,800,000, so a non-forced call does nothing.
	 */
	public void update(Boolean force){
		long nowTime = System.currentTimeMillis();
		if(force){
			UmengUpdateAgent.update(this);
			time = nowTime;
		}else{
			// Checks at most every 3 hours (10800000 ms). It also checks when no earlier check is
			// recorded or the clock has gone backwards. force=true always checks.
			if(time ==0 || nowTime-time>10800000 ||  nowTime-time <0){
				UmengUpdateAgent.update(this);
				time = nowTime;
			}
			
		}
	
	}
	
}
