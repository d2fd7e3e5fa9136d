// Stands in for the Tencent QQ SDK's Tencent: sign-in and share answered at once, without a QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class Tencent {
    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;
    private final String packageName;
    private String openId, accessToken;
    private long expiresTime;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.packageName = context.getPackageName();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() { return appId; }
    public String getOpenId() { return openId; }
    public String getAccessToken() { return accessToken; }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && expiresTime > System.currentTimeMillis();
    }

    /** Answers with openid and access_token derived from the app id and the package, as QQ's JSON. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // Unlike the QQ SDK, no QQ app or web page is opened and nothing is fetched; the openid
        // and tokens are MD5 digests computed locally.
        MAIN.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError(new UiError(-1, "appid is empty", null));
                return;
            }
            String digest = md5(appId + ":" + packageName);
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("openid", digest.toUpperCase());
                json.put("access_token", md5("token:" + digest + ":" + scope).toUpperCase());
                json.put("pay_token", md5("pay:" + digest).toUpperCase());
                json.put("expires_in", EXPIRES_IN_SECONDS);
                setOpenId(json.getString("openid"));
                setAccessToken(json.getString("access_token"), String.valueOf(EXPIRES_IN_SECONDS));
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresTime = 0;
    }

    /** Answers ok when the bundle holds a title or an image to share. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params.getString("title") != null || params.getString("imageLocalUrl") != null
                || params.getString("imageUrl") != null, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        List<String> images = params.getStringArrayList("imageUrl");
        share(params.getString("title") != null || (images != null && !images.isEmpty()), listener);
    }

    private void share(final boolean hasContent, final IUiListener listener) {
        // The QQ SDK opens QQ to share; here only the presence of content decides the answer,
        // which is posted on the main thread.
        MAIN.post(() -> {
            if (!hasContent) {
                listener.onError(new UiError(-6, "title or image required", null));
                return;
            }
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }

    /** Answers were already given on the main thread; no result comes back through the activity. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // This always returns false and never uses the listener, whereas the QQ SDK's method hands
        // activity results on to the listener.
        return false;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
