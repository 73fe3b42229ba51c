// Small working replacement of Umeng's UmengUpdateAgent: asks the stand-in server (/update/check) for the newest version of the app and, when it is newer than the installed one, shows the update prompt (UpdateDialogActivity).
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private UmengUpdateAgent() {
    }

    /**
     * Checks in the background against the server named by the system property garvelor.host,
     * compares the server's version code with the installed one, and opens the prompt when the
     * server's is higher. Each check logs one line under the tag UmengUpdateAgent.
     */
    public static void update(Context context) {
        final Context app = context.getApplicationContext();
        final String host = System.getProperty("garvelor.host");
        if (host == null || host.length() == 0) {
            Log.i(TAG, "update check: no update server");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject latest;
                final int installed;
                try {
                    installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                    InputStream in = new URL(host.replaceAll("/+$", "") + "/update/check").openStream();
                    latest = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("result");
                    in.close();
                } catch (Exception e) {
                    Log.w(TAG, "update check: " + e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (latest.optInt("versionCode") <= installed) {
                            Log.i(TAG, "update check: no update");
                            return;
                        }
                        Log.i(TAG, "update check: version " + latest.optString("versionName"));
                        app.startActivity(new Intent(app, UpdateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("versionName", latest.optString("versionName"))
                                .putExtra("notes", latest.optString("notes"))
                                .putExtra("url", latest.optString("url")));
                    }
                });
            }
        }, "UmengUpdate").start();
    }
}
