// Stand-in for Umeng's UmengUpdateAgent: the update check always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check: no update available");
    }
}
