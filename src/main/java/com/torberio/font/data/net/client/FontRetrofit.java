/*
 * Provides one shared Retrofit configuration whose base URL and caching switch are set by chained
 * setters before getRetrofit is called. Each getHttpClient call builds a new CacheHttpClient from
 * the current switch. The builder gets a plain-string converter ahead of a lenient Gson converter.
 */
package com.torberio.font.data.net.client;

import com.google.gson.GsonBuilder;
import com.torberio.font.data.net.converter.StringConverterFactory;
import com.torberio.font.data.net.core.BaseRetrofit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FontRetrofit extends BaseRetrofit {
    private String baseUrl;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile FontRetrofit mInstance = null;
    public static FontRetrofit getInstance() {

        if (mInstance == null) {
            synchronized (FontRetrofit.class) {
                if (mInstance == null) {
                    mInstance = new FontRetrofit();
                }
            }
        }

        return mInstance;
    }

    /**
     * Setters change the one shared instance, so a value set by one caller applies to every later
     * getRetrofit.
     */
    public FontRetrofit setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    private boolean isSave = false;
    public FontRetrofit saveCache(boolean isSave){
        this.isSave = isSave;
        return this;
    }

    @Override
    public String getApiBaseUrl() {
        return baseUrl;
    }

    @Override
    public OkHttpClient getHttpClient() {
        return new CacheHttpClient(isSave).get();
    }

    @Override
    protected Retrofit.Builder customize(Retrofit.Builder builder) {
        builder.addConverterFactory(StringConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                .setLenient().create()));
        return builder;
    }

}
