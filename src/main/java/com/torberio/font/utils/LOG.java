package com.torberio.font.utils;

import android.util.Log;

/**
 * App-wide logging under one tag. Each line is prefixed with the calling class, method and line,
 * so the no-argument forms only mark that the call site was reached.
 */
public class LOG {
    private static final String TAG = "HiFont";
    public static boolean enable = true;

    public static void v(String msg) {
        if (enable) Log.v(TAG, where() + msg);
    }

    public static void d(String msg) {
        if (enable) Log.d(TAG, where() + msg);
    }

    public static void i() {
        i("");
    }

    public static void i(String msg) {
        if (enable) Log.i(TAG, where() + msg);
    }

    public static void w(String msg) {
        if (enable) Log.w(TAG, where() + msg);
    }

    public static void e() {
        e("");
    }

    public static void e(String msg) {
        if (enable) Log.e(TAG, where() + msg);
    }

    /**
     * The first stack frame outside this class is the caller.
     */
    private static String where() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace) {
            if (!LOG.class.getName().equals(element.getClassName())) {
                String cls = element.getClassName();
                return "[" + cls.substring(cls.lastIndexOf('.') + 1) + "." + element.getMethodName()
                        + ":" + element.getLineNumber() + "] ";
            }
        }
        return "";
    }
}
