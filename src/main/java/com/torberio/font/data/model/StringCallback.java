/*
 * Turns an OkHttp response into an HttpResult<String> by reading errorCode, errorMsg and data from
 * the JSON body, and leaves data as text for the subclass to parse.
 */
package com.torberio.font.data.model;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class StringCallback extends Callback<HttpResult<String>> {

    @Override
    public HttpResult<String> parseNetworkResponse(Response response, int id) throws Exception {
        String res = response.body().string();
        JSONObject jsonObject = new JSONObject(res);

        HttpResult<String> result = new HttpResult<String>();
        if(jsonObject.has("errorCode")){
            result.setErrorCode(jsonObject.getInt("errorCode"));
        }else{
            // A body without errorCode is treated as a failed call and throws, rather than
            // returning a result with a default code.
            throw new RuntimeException("response is error & errorCode is missing! response: " + response);
        }
        if(jsonObject.has("errorMsg")){
            result.setErrorMsg(jsonObject.getString("errorMsg"));
        }
        if(jsonObject.has("data")){
            result.setData(jsonObject.getString("data"));
        }
        return result;

    }


}
