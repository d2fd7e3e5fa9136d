package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;

import org.json.JSONObject;

/**
 * Wraps a GET request that hands a JSONObject to the callback.
 */
public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject>{

    public GetRequestWithJsonResponse(String url, ICallback<JSONObject> callback) {
        // Caching stays off unless a caller passes true.
        this(url, callback, false);
    }

    public GetRequestWithJsonResponse(String url, ICallback<JSONObject> callback, boolean cache) {
        // method 0 is GET; a GET request sends no body, and its reply body is always parsed
        super(new JsonObjectRequest(0, url, null, callback, false));
        setRequestShouldCache(cache);
    }
}
