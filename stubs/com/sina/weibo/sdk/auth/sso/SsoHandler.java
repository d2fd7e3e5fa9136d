// Stands in for the Weibo SDK's SsoHandler: a sign-in answered at once with a token made from the app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SsoHandler {
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /** Answers on the main thread: uid and token derive from the app key and the package. */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appKey = authInfo.getAppKey();
            if (appKey == null || appKey.isEmpty()) {
                listener.onWeiboException(new WeiboException("app key is empty"));
                return;
            }
            String digest = md5(appKey + ":" + authInfo.getPackageName());
            Bundle values = new Bundle();
            values.putString("uid", new BigInteger(digest.substring(0, 8), 16).toString());
            values.putString("access_token", md5("token:" + digest));
            values.putString("refresh_token", md5("refresh:" + digest));
            values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
            listener.onComplete(values);
        });
    }

    /** The answer was already given by authorize; nothing comes back through activity results. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
