package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;
import com.android.volley.Request;

import java.util.Map;

/**
 * A network request that an {@link INetworkManager} can queue; P is the underlying Volley request.
 */
public interface IRequest<T, P extends Request<T>>
{
    P getRequest();

    byte[] getRequestBody();

    IRetryPolicy getRetryPolicy();

    String getRequestBodyContentType();

    Map<String, String> getRequestHeaders();

    boolean isRequestCanceled();

    void cancelRequest();

    String getRequestCacheKey();

    int getRequestSequence();

    IRequest<?, ?> setRequestSequence(int sequence);

    int getRequestTrafficStatsTag();

    Object getRequestTag();

    IRequest<?, ?> setRequestTag(Object tag);

    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy);

    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

    boolean shouldCache();

    void setErrorCallback(ICallback<Exception> callback);

    int getTimeoutMs();
}
