/*
 * Reports whether the active network is connected and its ConnectivityManager type; both read one
 * helper that yields null for a null context, a missing service or any exception, which they treat
 * as no network.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager.
 */
public class NetworkTools {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Returns the ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE ...),
     * or -1 when there is none.
     */
    public static int checkNetworkStatus(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The service is looked up through the application context, so any context the caller
            // passes works the same.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
