/*
 * Builds an OkHttp client that, when created with caching on, keeps responses in a disk cache and
 * rewrites their cache headers based on connectivity. customize installs the interceptor and a
 * cache under the app's external cache directory. The interceptor forces cached answers while
 * offline. While online, it copies the request's own Cache-Control onto the response, so
 * per-endpoint max-age headers decide how long entries stay fresh.
 */
package com.torberio.font.data.net.client;

import android.text.TextUtils;

import com.torberio.font.base.BaseApplication;
import com.torberio.font.data.net.core.BaseOkHttpClient;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.NetworkTools;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheHttpClient extends BaseOkHttpClient {

    private Interceptor mCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request request = chain.request();

                // Offline, FORCE_CACHE makes OkHttp answer only from the cache; with no usable
                // entry OkHttp returns a 504 response instead of using the network.
                if (!NetworkTools.isNetworkConnected(BaseApplication.getAppContext())) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    LOG.d("no network");
                }

                Response originalResponse = chain.proceed(request);
                if (NetworkTools.isNetworkConnected(BaseApplication.getAppContext())) {

                    // The request's header text, e.g. "public, max-age=86400" from a service
                    // annotation, becomes the response's Cache-Control; a request without one gets
                    // max-age=0, so its entry is stored but stale at once.
                    String CacheControl = request.cacheControl().toString();
                    LOG.d("has network maxAge=0 cacheControl:" + CacheControl);
                    return originalResponse.newBuilder()
                            .header("Cache-Control", TextUtils.isEmpty(CacheControl) ? "public, max-age=" + 0 : CacheControl)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    // 60*60*24*2 = 172800 seconds, so offline reads accept entries up to two days
                    // stale.
                    int maxStale = 60 * 60 * 24 * 2;

                    originalResponse = originalResponse.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma")
                            .build();

                    LOG.d("response build maxStale="+ maxStale);
                }
                return originalResponse;
            } catch (IllegalStateException ignored) {
                // Rethrown as IOException so callers see an ordinary network failure rather than
                // an unchecked exception from the chain.
                throw new IOException(ignored);
            }
        }
    };
    /**
     * Set once in the constructor; customize reads it to decide whether the cache and interceptor
     * are installed at all.
     */
    private boolean isCache;

    public CacheHttpClient(boolean isCache) {
        this.isCache = isCache;
    }

    @Override
    protected OkHttpClient.Builder customize(OkHttpClient.Builder builder) {
        if (isCache) {
            try {
                File httpCacheDirectory = new File(BaseApplication.getAppContext().getExternalCacheDir(), "netCache");
                // 50 * 1024 * 1024 = 52428800 bytes, the cache's size limit. An exception during
                // this setup is only printed, and the builder is still returned.
                Cache cache = new Cache(httpCacheDirectory, 50 * 1024 * 1024);
                builder.addInterceptor(mCacheControlInterceptor);
                builder.cache(cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

}
