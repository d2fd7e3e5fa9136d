package com.torberio.font.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.base.BaseApplication;

/**
 * One toast at a time on the application context, posted to the main thread so workers may call
 * it. Info toasts are blue, alerts red; debug toasts show only in a debuggable build.
 */
public class ToastUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showInfo(String content) {
        show(content, R.drawable.supertoast_blue);
    }

    public static void showAlert(String content) {
        show(content, R.drawable.supertoast_red);
    }

    public static void showDebug(String content) {
        Context context = BaseApplication.getAppContext();
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showInfo(content);
        }
    }

    /**
     * Replaces any toast still showing. The background resource colours the toast; if it cannot
     * be applied the plain toast is shown.
     */
    public static void show(final String content, final int backgroundRes) {
        final Context context = BaseApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                try {
                    if (toast.getView() != null) {
                        toast.getView().setBackgroundResource(backgroundRes);
                    }
                } catch (Exception ignored) {
                }
                sToast = toast;
                toast.show();
            }
        });
    }

    public static void cancelAllToast() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }
}
