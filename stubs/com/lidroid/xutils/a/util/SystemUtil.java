// Working replacement of the app's xUtils-namespaced SystemUtil helper: window size and a device id.
package com.lidroid.xutils.a.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class SystemUtil {

    private SystemUtil() {
    }

    /** Width of the activity's display in pixels. */
    public static int getWindowWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    /** Height of the activity's display in pixels. */
    public static int getWindowHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * An id of this device that stays the same across runs. The real IMEI needs a Context and a
     * phone permission, so it is derived from the device's build properties instead: 32 hex digits.
     */
    public static String getImei() {
        String build = Build.BOARD + "/" + Build.BRAND + "/" + Build.DEVICE + "/" + Build.HARDWARE + "/"
                + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.FINGERPRINT;
        return MD5Util.toMD5(build);
    }
}
