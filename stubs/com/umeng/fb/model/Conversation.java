// Stands in for Umeng feedback's Conversation: the replies of one feedback thread, kept in preferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public static final String PREFS = "umeng_feedback";

    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Each reply is a plain string here, whereas the SDK's getReplyList returns Reply objects that
     * carry type, time and status.
     */
    public List<String> getReplyList() {
        List<String> replies = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("conversation_" + id, "[]"));
            for (int i = 0; i < array.length(); i++) {
                replies.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return replies;
    }

    public void addUserReply(String content) {
        List<String> replies = getReplyList();
        replies.add(content);
        prefs.edit().putString("conversation_" + id, new JSONArray(replies).toString()).apply();
    }
}
