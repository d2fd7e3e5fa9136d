package com.torberio.font.data.net.core;

import android.text.TextUtils;

import com.torberio.font.data.net.converter.FileConverter;
import com.torberio.font.data.net.converter.body.ProgressResponseBody;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds an OkHttp client with the app's timeouts; subclasses add to the builder. A request that
 * carries the FileConverter.SAVE_PATH header loses it before sending, and its response body
 * becomes a ProgressResponseBody holding that path and the URL's last segment as file name.
 */
public abstract class BaseOkHttpClient {

    private static final Interceptor SAVE_PATH_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String savePath = request.header(FileConverter.SAVE_PATH);
            if (savePath == null) {
                return chain.proceed(request);
            }
            Response response = chain.proceed(request.newBuilder().removeHeader(FileConverter.SAVE_PATH).build());
            if (response.body() == null) {
                return response;
            }
            List<String> segments = request.url().pathSegments();
            String fileName = segments.isEmpty() ? null : segments.get(segments.size() - 1);
            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), null, savePath,
                            TextUtils.isEmpty(fileName) ? null : fileName))
                    .build();
        }
    };

    public OkHttpClient get() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(SAVE_PATH_INTERCEPTOR);
        return customize(builder).build();
    }

    protected abstract OkHttpClient.Builder customize(OkHttpClient.Builder builder);
}
