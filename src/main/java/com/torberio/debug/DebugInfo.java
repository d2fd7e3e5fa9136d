package com.torberio.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import com.torberio.font.base.BaseApplication;

/**
 * Strict mode for debuggable builds only; a release build (and any call before the application
 * exists) leaves the policies untouched.
 */
public class DebugInfo {

    public static boolean isDebug() {
        Context context = BaseApplication.getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Logs disk and network access on the calling (main) thread.
     */
    public static void invokeActivityStrictMode() {
        if (isDebug()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    /**
     * Logs leaked closables, SQLite objects and activities for the whole process.
     */
    public static void invokeApplicationStrictMode() {
        if (isDebug()) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .detectActivityLeaks()
                    .penaltyLog()
                    .build());
        }
    }
}
