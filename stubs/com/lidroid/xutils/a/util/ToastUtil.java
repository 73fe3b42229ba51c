// Working replacement of the app's xUtils-namespaced ToastUtil helper: short toasts, plain or centred.
package com.lidroid.xutils.a.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    /** A short toast at the default position. Does nothing without a context. */
    public static void showToast(Context context, String msg) {
        show(context, msg, false);
    }

    /** A short toast in the middle of the screen. Does nothing without a context. */
    public static void showToastCenter(Context context, String msg) {
        show(context, msg, true);
    }

    public static void showToastCenter(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), true);
    }

    private static void show(final Context context, final String msg, final boolean center) {
        if (context == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
