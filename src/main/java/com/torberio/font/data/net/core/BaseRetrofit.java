package com.torberio.font.data.net.core;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds a Retrofit with the RxJava adapter; subclasses supply base URL, client and converters.
 */
public abstract class BaseRetrofit {

    public Retrofit getRetrofit(){
        Retrofit.Builder builder = new Retrofit.Builder();

        // baseUrl throws on a null or unparsable URL, before any client is built.
        builder.baseUrl(getApiBaseUrl())
                .client(getHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                // callbacks on the main thread, as Retrofit gives them on a phone, whatever VM runs the app
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command));

        return customize(builder).build();
    }

    public abstract String getApiBaseUrl();

    public abstract OkHttpClient getHttpClient();

    protected abstract Retrofit.Builder customize(Retrofit.Builder builder);
}
