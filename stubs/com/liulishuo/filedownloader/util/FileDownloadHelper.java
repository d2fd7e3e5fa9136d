// Stands in for FileDownloader 0.x FileDownloadHelper: the app context and the custom OkHttp client maker.
package com.liulishuo.filedownloader.util;

import android.content.Context;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {

    private static Context sAppContext;

    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }

    public static void holdContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
