// Stands in for FileDownloader 0.x FileDownloader: init with an OkHttp client maker, create tasks.
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    private OkHttpClient client;
    private FileDownloadHelper.OkHttpClientCustomMaker maker;
    final ExecutorService executor = Executors.newCachedThreadPool();

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        FileDownloadHelper.holdContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        synchronized (INSTANCE) {
            INSTANCE.maker = maker;
            INSTANCE.client = null;
        }
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /** The maker's client, made once; a default client when no maker was given. */
    synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient made = maker != null ? maker.customMake() : null;
            client = made != null ? made : new OkHttpClient();
        }
        return client;
    }
}
