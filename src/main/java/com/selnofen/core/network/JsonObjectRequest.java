/*
 * Turns a Volley response into a JSONObject and hands it to the caller's callback.
 * parseNetworkResponse picks a result: null when there is no callback or when parseBody is set, a
 * JSONObject with cache data when the decoded body is non-empty, and null for an empty body.
 * Charset and JSON failures become a ParseError, which reaches the caller's onError through the
 * base class listener. Successful results, null ones included, go to onResponse, which calls the
 * callback's onFinished.
 */
package com.selnofen.core.network;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.async.ICallback;
import com.selnofen.core.log.Logger;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectRequest extends BaseRequest<JSONObject>
{
    private final ICallback<JSONObject> callback;
    /**
     * When true, the response body is never read and the result is null.
     */
    private boolean parseBody;

    // Counters updated alongside the string decoder
    private static int tokenSeed = 1;
    /**
     * Static, so shared by every instance; changed by the branch checks in parseNetworkResponse
     * and by decodeString.
     */
    private static int tokenIndex = 0;

    static
    {
        new Logger();
    }

    @Override
    final void onResponse(final JSONObject response)
    {
        // True only when callback is non-null; the response may itself be null for the empty-body
        // and skip cases.
        if(((callback == null) ? 1 : 0) != 1)
        {
            try
            {
                callback.onFinished(response);
            }
            catch (Throwable throwable)
            {
                CaughtExceptionManager.handleException(throwable);
            }
        }
    }

    /**
     * Goes through the POST base constructor with parseBody off and the given headers, which
     * getHeaders returns as they are.
     */
    JsonObjectRequest(String url, byte[] body, Map<String, String> headers, ICallback<JSONObject> callback)
    {
        super(url, body, callback);
        decodeString(encodedTable[6], 170, encodedTable[84]);
        this.callback = callback;
        parseBody = false;
        setHeaders(headers);
    }

    /**
     * Keeps the caller's method and body; no headers are set, so Volley's defaults apply.
     */
    JsonObjectRequest(int method, String url, String body, ICallback<JSONObject> callback, boolean parseBody)
    {
        super(method, url, body, callback);
        decodeString(encodedTable[6], 170, encodedTable[84]);
        this.callback = callback;
        this.parseBody = parseBody;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            byte seed = encodedTable[84];
            decodeString(seed, (short) (seed | 0xe3), encodedTable[11]);
            // True exactly when callback is null: a null result with no cache entry is returned,
            // as no success callback would receive it.
            if (((callback == null) ? 61 : 25) != 25)
            {
                int counter = tokenSeed + 117;
                // For example, tokenSeed 1 gives counter 118 and tokenIndex 118; 118 is even, so
                // the second return is taken.
                tokenIndex = counter % 128;
                if (((counter % 2 != 0) ? 41 : 32) != 32)
                {
                    decodeString(seed, (short) (seed | 0x100), encodedTable[162]);
                    return Response.success(null, null);
                }
                decodeString(seed, (short) (seed | 0x100), encodedTable[162]);
                return Response.success(null, null);
            }
            if (parseBody)
            {
                decodeString(seed, seed, (byte) (seed | 0x14));
                return Response.success(null, null);
            }
            // Charset comes from the Content-Type header, defaulting to utf-8; an unknown name
            // throws UnsupportedEncodingException, handled below.
            String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            String checkString = new String(response.data, charset);
            // Non-empty text is parsed as JSON and cached per the response's cache headers;
            // malformed text throws JSONException.
            if ((checkString.equals("") ? 0 : 1) == 1)
            {
                decodeString(seed, (short) (seed | 0xc4), encodedTable[21]);
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(new JSONObject(checkString),
                        entry);
            }
            // Reached for an empty body; the result is null with no cache entry, so Volley stores
            // nothing for it.
            int counter = tokenIndex + 71;
            tokenSeed = counter % 128;
            if (((counter % 2 == 0) ? 1 : 0) != 0)
            {
                decodeString(seed, (short) (seed | 0xe3), encodedTable[11]);
                return Response.success(null, null);
            }
            decodeString(seed, (short) (seed | 0xe3), encodedTable[11]);
            return Response.success(null, null);
        }
        catch (UnsupportedEncodingException e)
        {
            CaughtExceptionManager.handleException(e);
            byte seed = encodedTable[84];
            decodeString(seed, (short) (seed | 0x6b), encodedTable[90]);
            // Returning an error response makes Volley deliver the ParseError to the base class
            // listener, so the caller's onError sees it.
            return Response.error(new ParseError(response));
        }
        catch (JSONException e)
        {
            CaughtExceptionManager.handleException(e);
            byte seed = encodedTable[84];
            decodeString(seed, (short) (seed | 0x2e), encodedTable[89]);
            return Response.error(new ParseError(response));
        }
    }

    private static final byte[] encodedTable = {55, 83, -10, -42, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 83, -11, 7, 6, -9, -8, -68, 73, -2, 7, 1, 3, -13, -69, 82, -13, 14, -3, -1, -1, 5, -14, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 80, -15, 17, 1, -10, 5, -7, -71, 69, 13, 0, -3, 3, -68, -14, 35, 37, -7, 17, 1, -14, 15, -84, 5, 78, -71, -12, 83, 1, -2, -9, 5, -7, -45, -26, 5, 78, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 80, -15, 17, 1, -10, 5, -7, -71, 69, 13, 0, -3, 3, -74, 77, -7, 5, 2, -5, 0, -1, 3, 2, -15, -1, -68, 69, 9, -11, 12, -11, 5, 5, -7, -45, -26, 5, 78, -74, 15, -13, -4, 19, -15, -69, 42, 41, -4, -1, -78, 82, -13, 12, 4, -16, 14, 1, -70, -14, 85, -3, -6, -50, -21, 78, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 74, 9, -4, -1, -52, -21, 78, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 83, 1, -19, 17, 2, -15, 17, 1, -14, -23, 23, 15, 3, -8, 3, -7, -25, 19, 14, -3, -1, -1, 5, -14, -61, 1, -9, 13, -13, 78, 1, -79, 67, -2, 11, 0, -10, -1, 2, 8};

    // Rebuilds an obfuscated string from the encoded table
    private static String decodeString(short start, int offset, int extraLength)
    {
        // Builds extraLength + 27 bytes: the first from start, each next by adding the following
        // table entry, reading from index offset + 4; bytes become chars with a zero high byte and
        // the string is interned. For instance, extraLength 0 yields 27 chars after reading 26
        // entries.
        int num = 112 - (start * 13);
        int len = extraLength + 27;
        byte[] table = encodedTable;
        byte[] result = new byte[len];
        int end = len - 1;

        for (int idx = -1, sbIdx = (offset + 4);;)
        {
            result[++idx] = (byte) num;
            if (idx == end)
            {
                return new String(result, 0).intern();
            }
            byte delta = table[sbIdx];
            tokenIndex = (tokenSeed + 25) % 128;
            num = num + delta;
            sbIdx++;
            tokenIndex = (tokenSeed + 9) % 128;
        }
    }
}
