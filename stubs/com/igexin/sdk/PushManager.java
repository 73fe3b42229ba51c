// Stand-in for the Getui push SDK's PushManager (com.igexin): gives the device a client id and delivers it to the app's push receiver; no push service behind it.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";
    /** Getui's receiver action code for "client id". */
    private static final int ACTION_CLIENT_ID = 10002;
    private static final String RECEIVER = "com.getui.demo.PushDemoReceiver";

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure the device has a client id (a random id kept in SharedPreferences) and sends it
     * to the push receiver: an explicit broadcast with extras action=10002 and clientid.
     */
    public void initialize(Context context) {
        String clientId = getClientid(context);
        Bundle extras = new Bundle();
        extras.putInt("action", ACTION_CLIENT_ID);
        extras.putString("clientid", clientId);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), RECEIVER));
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        Log.d(TAG, "initialized, client id delivered");
    }

    /** The device's client id, created on first use. */
    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null || clientId.length() == 0) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }

    /** Receipt of a pass-through message; nothing is recorded. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.d(TAG, "feedback " + actionid + " for task " + taskid + " message " + messageid);
        return true;
    }
}
