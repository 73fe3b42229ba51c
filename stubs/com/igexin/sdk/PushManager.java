// Small working replacement of the Getui push SDK's PushManager (com.igexin): gives the device a client id, delivers it to the app's push receiver, and hands the receiver each message that the stand-in server holds for that client id (/push/fetch).
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";
    /** Getui's receiver action codes for "pass-through message" and "client id". */
    private static final int ACTION_MESSAGE = 10001;
    private static final int ACTION_CLIENT_ID = 10002;
    private static final long POLL_INTERVAL = 1000;
    private static final String RECEIVER = "com.getui.demo.PushDemoReceiver";

    private static final PushManager INSTANCE = new PushManager();

    /** The application of the latest initialize: where messages are delivered. */
    private volatile Context context;
    private Thread poller;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure the device has a client id (a random id kept in SharedPreferences) and sends it
     * to the push receiver: an explicit broadcast with extras action=10002 and clientid. From then
     * on the device fetches its messages from the server named by the system property garvelor.host.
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
        this.context = context.getApplicationContext();
        synchronized (this) {
            if (poller == null) {
                poller = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            pollOnce();
                            try {
                                Thread.sleep(POLL_INTERVAL);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "Getui-poll");
                poller.setDaemon(true);
                poller.start();
            }
        }
    }

    /**
     * Fetches the messages held for the client id (each is handed out once) and hands each to the
     * push receiver on the main looper: action=10001 with payload (bytes), taskid and messageid.
     */
    private void pollOnce() {
        final Context app = context;
        String host = System.getProperty("garvelor.host");
        if (app == null || host == null || host.length() == 0) {
            return;
        }
        JSONArray messages;
        try {
            InputStream in = new URL(host.replaceAll("/+$", "") + "/push/fetch?clientId="
                    + URLEncoder.encode(getClientid(app), "UTF-8")).openStream();
            JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            messages = reply.getJSONObject("result").optJSONArray("messages");
        } catch (Exception e) {
            Log.w(TAG, "fetch: " + e);
            return;
        }
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(app.getPackageName(), RECEIVER));
            intent.putExtra("action", ACTION_MESSAGE);
            intent.putExtra("payload", m.optString("payload").getBytes(StandardCharsets.UTF_8));
            intent.putExtra("taskid", m.optString("taskId"));
            intent.putExtra("messageid", m.optString("messageId"));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    app.sendBroadcast(intent);
                }
            });
        }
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
