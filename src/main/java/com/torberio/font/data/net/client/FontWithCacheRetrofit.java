/*
 * Configures Retrofit with a base URL that falls back to a fixed default when the set one is null
 * or empty. It reuses one client holder and adds only the plain-string converter, with no Gson.
 */
package com.torberio.font.data.net.client;

import android.text.TextUtils;

import com.torberio.font.data.net.converter.StringConverterFactory;
import com.torberio.font.data.net.core.BaseRetrofit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class FontWithCacheRetrofit extends BaseRetrofit {

    private String url ;
    /**
     * Created with false, so no disk cache or cache interceptor is installed.
     */
    CacheHttpClient mCacheHttpClient = new CacheHttpClient(false);

    public FontWithCacheRetrofit setBaseUrl(String url){
        this.url = url;
        return this;
    }

    @Override
    public String getApiBaseUrl() {
        return TextUtils.isEmpty(url) ? "http://api.font.example/" : url;
    }

    @Override
    public OkHttpClient getHttpClient() {
        return mCacheHttpClient.get();
    }

    @Override
    protected Retrofit.Builder customize(Retrofit.Builder builder) {
        builder.addConverterFactory(StringConverterFactory.create());
        return builder;
    }
}
