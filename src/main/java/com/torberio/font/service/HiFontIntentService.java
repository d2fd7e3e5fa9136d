package com.torberio.font.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.torberio.font.ui.activity.FontPushActivity;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.NotificationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the push SDK hands over (PushManager.registerPushIntentService): the client id
 * and pass-through messages. A message is a JSON payload {"id", "title", "content"} and becomes a
 * notification that opens FontPushActivity.
 */
public class HiFontIntentService extends IntentService {

    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_PAYLOAD = "payload";

    public HiFontIntentService() {
        super("HiFontIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
        if (!TextUtils.isEmpty(clientId)) {
            LOG.d("push client id:" + clientId);
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (!TextUtils.isEmpty(payload)) {
            showMessage(payload);
        }
    }

    private void showMessage(String payload) {
        try {
            JSONObject object = new JSONObject(payload);
            NotificationBuilder builder = new NotificationBuilder();
            String id = object.optString("id");
            String title = object.optString("title");
            String content = object.optString("content");
            // Without a title or content the builder keeps its default texts.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                builder.setContent(content);
            }
            builder.setId(id);
            builder.setChannel(NotificationBuilder.PUSH);
            builder.setTargetActivity(FontPushActivity.class);
            builder.show(id.hashCode());
        } catch (JSONException e) {
            LOG.e("bad push payload:" + payload);
        }
    }
}
