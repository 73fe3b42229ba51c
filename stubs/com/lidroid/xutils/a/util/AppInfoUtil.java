// Working replacement of the app's xUtils-namespaced AppInfoUtil helper.
package com.lidroid.xutils.a.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    private AppInfoUtil() {
    }

    /** The app's versionName from the package manager, or "1.0" when it has none. */
    public static String getAppVersionNumber(Context context) {
        if (context == null) {
            return "1.0";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null && info.versionName.length() > 0) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        return "1.0";
    }
}
