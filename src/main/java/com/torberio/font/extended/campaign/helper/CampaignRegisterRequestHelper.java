/*
 * Registers a user with the campaign server by posting the user's device id and nickname as a form
 * on a background thread, then reports the outcome on the main thread. doInBackground returns the
 * response body text, or an empty string on a non-success status or an IO error. onPostExecute
 * parses that text as JSON and counts the call as successful only when errorCode is 0. The
 * callback, which may be null, gets that flag together with the same User object.
 */
package com.torberio.font.extended.campaign.helper;

import android.os.AsyncTask;

import com.torberio.font.extended.campaign.bean.User;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class CampaignRegisterRequestHelper {

    /**
     * 注册用户
     *
     * @param user           待注册用户
     * @param registerCallback 页面返回事件的回调接口,可以为null
     */
    public static void register(final User user, final RegisterCallback registerCallback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> map = new HashMap<>();
                map.put("device_id", user.getDeviceId());
                map.put("nickname", user.getNickname());
                try {
                	// The request uses 5-second connect and read timeouts, and execute blocks
                	// until the response arrives, which is why it runs inside doInBackground.
                	Response response = ((PostFormBuilder) OkHttpUtils.post().url(CampaignUrlConstants.REGISTER_USER)).params(map).build().connTimeOut(5*1000).readTimeOut(5*1000).execute();
                	if(response!=null && response.isSuccessful()) {
                		return response.body().string();
                	} else {
                		// A failed response still has its body closed so the connection is
                		// released before returning the empty string.
                		if(response!=null) response.body().close();
                		return "";
                	}
                } catch (IOException e) {
                	e.printStackTrace();
                	return "";
                }
            }

            @Override
            protected void onPostExecute(String response) {
                boolean success = false;
                try {
                    // An empty string makes the JSONObject constructor throw, and the catch below
                    // leaves success false. For example, {"errorCode":0} gives true, while a body
                    // without errorCode falls back to -1 and gives false.
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    if(errorCode == 0) success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (registerCallback != null) {
                    registerCallback.onRegisterSuccess(success, user);
                }
            }
        }.execute();
    }

    public interface RegisterCallback {
        public void onRegisterSuccess(boolean succsss, User user);
    }

}
