package com.selnofen.core.network;

import android.content.Context;

import com.android.volley.Request;

/**
 * Runs a request queue between start and stop.
 */
public interface INetworkManager
{
    void start(Context context) throws NullPointerException;

    void stop();

    boolean isRunning();

    <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> request, String tag);

    <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> request);

    void cancelPendingRequests(String tag);
}
