// Stand-in for Umeng analytics' MobclickAgent: every call is a no-op that only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.v(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.v(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.v(TAG, "onPageEnd " + page);
    }

    public static void onProfileSignIn(String userId) {
        Log.v(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.v(TAG, "onProfileSignOff");
    }
}
