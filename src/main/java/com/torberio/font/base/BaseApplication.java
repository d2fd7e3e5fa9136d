/*
 * Application subclass that keeps the application context in a static field for code that has no
 * Context. At startup it configures the FileDownloader library to use an OkHttp client with a
 * 15-second connect timeout and no proxy.
 */
package com.torberio.font.base;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getAppContext() cannot be relied on before then.
     */
    private static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        APP_CONTEXT = getApplicationContext();
        FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker() {
            // customize http client
            @Override
            public OkHttpClient customMake() {
                // just for OkHttpClient customize.
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // you can set the connection timeout.
                builder.connectTimeout(15_000, TimeUnit.MILLISECONDS);
                // Proxy.NO_PROXY makes downloads connect directly, ignoring any system proxy
                // setting.
                builder.proxy(Proxy.NO_PROXY);
                // the return OkHttpClient will be the http client in
                // FileDownloader.
                return builder.build();
            }
        });
    }

    public static Context getAppContext() {
        return APP_CONTEXT;
    }

}
