// Small working replacement of xUtils' LogUtils: android.util.Log with the caller's class name as tag, switched by the allow* flags.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;

    private LogUtils() {
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(callerTag(), String.valueOf(content));
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(callerTag(), String.valueOf(content));
        }
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(callerTag(), String.valueOf(content));
        }
    }

    public static void v(String content) {
        if (allowV) {
            Log.v(callerTag(), String.valueOf(content));
        }
    }

    public static void w(String content) {
        if (allowW) {
            Log.w(callerTag(), String.valueOf(content));
        }
    }

    /** "SimpleClassName.method(L:line)" of the code that called d/e/i/v/w. */
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "LogUtils";
        }
        StackTraceElement caller = stack[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }
}
