// Stands in for Umeng feedback's FeedbackAgent: the default conversation and user info, kept on the device.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {

    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(Conversation.PREFS, Context.MODE_PRIVATE);
    }

    /** No feedback server is reached; this makes sure the default conversation exists. */
    public void sync() {
        getDefaultConversation();
    }

    public Conversation getDefaultConversation() {
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).apply();
        }
        return new Conversation(context, id);
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        String remark = prefs.getString("user_remark", null);
        if (remark != null) {
            try {
                JSONObject object = new JSONObject(remark);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, object.getString(key));
                }
                info.setRemark(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = prefs.edit();
        if (info.getRemark() == null) {
            editor.remove("user_remark");
        } else {
            editor.putString("user_remark", new JSONObject(info.getRemark()).toString());
        }
        editor.apply();
    }
}
