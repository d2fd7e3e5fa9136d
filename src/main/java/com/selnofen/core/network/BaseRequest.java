/*
 * Builds the common Volley request that stores a byte body, optional custom headers and two
 * failure paths. Each constructor hands Volley an error listener that turns a VolleyError's
 * message into a plain Exception for the caller's onError. A separate error callback, set later,
 * sees the raw VolleyError from parseNetworkError. Successful results pass from deliverResponse to
 * the subclass's onResponse, so subclasses handle success only there.
 */
package com.selnofen.core.network;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

abstract class BaseRequest<T> extends Request<T>
{
    /**
     * Null until setErrorCallback is called; while null, parseNetworkError only passes the error
     * through.
     */
    private ICallback<Exception> errorCallback;
    /**
     * Null means getHeaders falls back to Volley's default headers.
     */
    private Map<String, String> headers;
    private final byte[] body;

    /**
     * The string body is turned into bytes with the platform default charset, and a null body
     * stays null so getBody reports none.
     */
    BaseRequest(int method, String url, String body, final ICallback<T> callback)
    {
        super(method, url, new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        if(callback != null)
                        {
                            try
                            {
                                callback.onError(new Exception(error.getLocalizedMessage()));
                            }
                            catch(Throwable throwable)
                            {
                                // Anything thrown by the caller's handler goes to the manager
                                // instead of escaping into Volley's delivery.
                                CaughtExceptionManager.handleException(throwable);
                            }
                        }
                    }
                }
        );
        if(body != null)
        {
            this.body = body.getBytes();
        }
        else
        {
            this.body = null;
        }
    }

    /**
     * Always a POST; the array is kept as given, so later changes by the caller show in the body.
     */
    BaseRequest(String url, byte[] body, final ICallback<T> callback)
    {
        super(Request.Method.POST, url, new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        if(callback != null)
                        {
                            try
                            {
                                callback.onError(new Exception(error.getLocalizedMessage()));
                            }
                            catch(Throwable throwable)
                            {
                                CaughtExceptionManager.handleException(throwable);
                            }
                        }
                    }
                }
        );
        this.body = body;
    }

    protected final void setErrorCallback(ICallback<Exception> errorCallback)
    {
        this.errorCallback = errorCallback;
    }

    protected final void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        if(headers != null)
        {
            return headers;
        }
        else
        {
            try
            {
                return super.getHeaders();
            }
            catch (AuthFailureError e)
            {
                // An AuthFailureError from the default lookup becomes an empty map rather than an
                // exception.
                return Collections.emptyMap();
            }
        }
    }

    /**
     * Volley calls this on its dispatcher thread before posting the error, so the error callback
     * runs before the listener's onError.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        if (errorCallback != null)
        {
            try
            {
                errorCallback.onFinished(volleyError);
            }
            catch (Throwable e)
            {
                CaughtExceptionManager.handleException(e);
            }
        }
        // The error is returned unchanged so normal delivery to the listener still happens.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected final void deliverResponse(T response)
    {
        onResponse(response);
    }

    abstract void onResponse(T response);

    @Override
    public byte[] getBody()
    {
        return body;
    }
}
