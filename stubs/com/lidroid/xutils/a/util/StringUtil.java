// Working replacement of the app's xUtils-namespaced StringUtil helper.
package com.lidroid.xutils.a.util;

public class StringUtil {

    private StringUtil() {
    }

    /** True for null and for "". */
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
