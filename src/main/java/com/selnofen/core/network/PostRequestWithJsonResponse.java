/*
 * Wraps a JSON-bodied request in a RequestWrapper whose response is a JSONObject, built either
 * from a JSON string with an optional no-cache flag or from raw body bytes with explicit headers.
 */
package com.selnofen.core.network;

import com.selnofen.core.async.ICallback;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends RequestWrapper<JSONObject>
{
    public PostRequestWithJsonResponse(String url, String jsonString, ICallback<JSONObject> callback)
    {
        // Sets forceNotToCache to false, so requests made this way do not opt out of caching.
        this(url, jsonString, callback, false);
    }

    public PostRequestWithJsonResponse(String url, String jsonString, ICallback<JSONObject> callback, boolean forceNotToCache)
    {
        super(new JsonObjectRequest(1, url, jsonString, callback, forceNotToCache));
    }

    public PostRequestWithJsonResponse(String url, byte[] jsonObject, Map<String, String> headers, ICallback<JSONObject> callback)
    {
        super(new JsonObjectRequest(url,  jsonObject, headers, callback));
    }
}
