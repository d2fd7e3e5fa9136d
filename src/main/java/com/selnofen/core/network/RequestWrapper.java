/*
 * Exposes a JsonObjectRequest through the IRequest interface, passing every query and setting
 * straight to the wrapped Volley request. The constructor refuses a null URL with
 * NullPointerException and an empty one with IllegalArgumentException, with messages built by
 * decodeString. Setters return the wrapper for chaining, and retry policies cross the boundary
 * through RetryPolicyAdapter on the way out and getPolicy on the way in.
 */
package com.selnofen.core.network;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

class RequestWrapper<T> implements IRequest<T, Request<T>>
{
    private final JsonObjectRequest request;

    RequestWrapper(JsonObjectRequest request) throws NullPointerException
    {
        // A null request throws NullPointerException at the getUrl call below.
        this.request = request;
        if (request.getUrl() == null)
        {
            throw new NullPointerException(decodeString(cipherBytes[20], cipherBytes[8], cipherBytes[8]).intern());
        }
        if (request.getUrl().length() == 0)
        {
            throw new IllegalArgumentException(decodeString(cipherBytes[20], cipherBytes[20], cipherBytes[20]).intern());
        }
    }

    private static final byte[] cipherBytes = {38, 80, -118, -36, 32, -3, -73, 70, 1, 16, -68, 80, -81, 69, 6, -66, 81, 10, -6, 3, 0, -3, -41, 70, 1, 16, 3, 4, 8, -81, 69, 6, -66, 72, 11, 6, 7, 8};

    // Rebuilds an obfuscated string from the cipher table
    private static String decodeString(short start, int offset, byte lengthFactor)
    {
        // Length is 19 minus twice lengthFactor, reading starts at 19 minus offset times 16, and
        // each byte after the first, 85 minus twice start, adds the next table entry minus 3.
        int len = 19 - lengthFactor * 2;
        byte[] cipherBytes = RequestWrapper.cipherBytes;
        byte[] result = new byte[len];
        int end = len - 1;
        {
            for (int idx = 0, sbIdx = (19 - (offset << 4)), calc = 85 - start * 2; ; idx++, calc = calc + cipherBytes[++sbIdx] - 3)
            {
                result[idx] = (byte) calc;
                if (idx == end)
                {
                    return new String(result, 0);
                }
            }
        }
    }


    @Override
    public Request<T> getRequest()
    {
        // Returns the wrapped object itself, so changes made through it affect this wrapper too.
        return (Request<T>) request;
    }

    @Override
    public byte[] getRequestBody()
    {
        try
        {
            return ((Request<?>) request).getBody();
        }
        catch (AuthFailureError e)
        {
            CaughtExceptionManager.handleException(e);
            // Volley's getBody declares AuthFailureError; when it is thrown, the manager is told
            // and null is returned.
            return null;
        }
    }

    @Override
    public IRetryPolicy getRetryPolicy()
    {
        // A new adapter on each call, around whatever policy the request holds at that moment.
        return new RetryPolicyAdapter<>(request.getRetryPolicy());
    }

    @Override
    public String getRequestBodyContentType()
    {
        return request.getBodyContentType();
    }

    @Override
    public Map<String, String> getRequestHeaders()
    {
        try
        {
            return ((Request<?>) request).getHeaders();
        }
        catch (AuthFailureError e)
        {
            CaughtExceptionManager.handleException(e);
            // Unlike BaseRequest, which falls back to an empty map, a failure here yields null.
            return null;
        }
    }

    @Override
    public boolean isRequestCanceled()
    {
        return request.isCanceled();
    }

    @Override
    public void cancelRequest()
    {
        // After cancel, Volley does not deliver the response to the listeners.
        request.cancel();
    }

    @Override
    public String getRequestCacheKey()
    {
        return request.getCacheKey();
    }

    @Override
    public int getRequestSequence()
    {
        return request.getSequence();
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int sequence)
    {
        request.setSequence(sequence);
        return this;
    }

    @Override
    public int getRequestTrafficStatsTag()
    {
        return request.getTrafficStatsTag();
    }

    @Override
    public Object getRequestTag()
    {
        return request.getTag();
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object tag)
    {
        request.setTag(tag);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy)
    {
        // The IRetryPolicy is unwrapped to the Volley policy it carries.
        request.setRetryPolicy(policy.getPolicy());
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache)
    {
        request.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public boolean shouldCache()
    {
        return request.shouldCache();
    }

    @Override
    public void setErrorCallback(ICallback<Exception> callback)
    {
        // True whenever request is a BaseRequest; the callback then fires from parseNetworkError
        // before the listener's onError.
        if (((request instanceof BaseRequest) ? 53 : 30) != 30)
        {
            ((BaseRequest) request).setErrorCallback(callback);
        }
    }

    @Override
    public int getTimeoutMs()
    {
        return request.getTimeoutMs();
    }
}
