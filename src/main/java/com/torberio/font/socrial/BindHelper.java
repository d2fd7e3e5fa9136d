package com.torberio.font.socrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.utils.LOG;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Signs in through QQ, Weibo or WeChat and then logs in to the app's server with that identity.
 * One instance per process: getInstance points it at the activity in front, and the WeChat reply
 * (wxapi.WXEntryActivity) reaches the listener of the bindWeiXin call through it.
 */
public class BindHelper {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_SCOPE = "get_user_info";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WEIBO_SCOPE = "email";
    /** The same id WXEntryActivity answers for. */
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIXIN_SCOPE = "snsapi_userinfo";

    /** The account type the server keeps for each platform. */
    private static final int TYPE_QQ = 1;
    private static final int TYPE_WEIBO = 2;
    private static final int TYPE_WEIXIN = 3;

    /** Codes for failed(): the callers turn these into their own messages when errMsg is null. */
    public static final int CODE_AUTH_FAILED = -200;
    public static final int CODE_NETWORK = 45;

    private static BindHelper sInstance;

    private final Context mContext;
    private Activity mActivity;
    private BindStatusListener mListener;

    private Tencent mTencent;
    private IUiListener mQQListener;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mWeiboToken;
    private IWXAPI mWXApi;

    /**
     * start() before the platform is asked, then exactly one of succeed (the server's user: uid,
     * nickName, figureUrl, signature, userType, scores) or failed. All run on the main thread.
     */
    public interface BindStatusListener {
        void start();

        void succeed(JSONObject obj) throws Exception;

        void failed(int stateCode, String errMsg);
    }

    private BindHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BindHelper getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new BindHelper(activity);
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    public void bindQQ(final BindStatusListener listener) {
        mListener = listener;
        listener.start();
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        }
        // A QQ session that is still valid is reused without asking QQ again.
        if (mTencent.isSessionValid()) {
            loginQQ(listener);
            return;
        }
        mQQListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                if (json == null || TextUtils.isEmpty(json.optString("openid"))
                        || TextUtils.isEmpty(json.optString("access_token"))) {
                    fail(listener, CODE_AUTH_FAILED, null);
                    return;
                }
                mTencent.setOpenId(json.optString("openid"));
                mTencent.setAccessToken(json.optString("access_token"), json.optString("expires_in", "0"));
                loginQQ(listener);
            }

            @Override
            public void onError(UiError error) {
                LOG.e("qq login error: " + error);
                fail(listener, CODE_AUTH_FAILED, null);
            }

            @Override
            public void onCancel() {
                fail(listener, CODE_AUTH_FAILED, null);
            }
        };
        mTencent.login(mActivity, QQ_SCOPE, mQQListener);
    }

    private void loginQQ(BindStatusListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", mTencent.getOpenId());
        params.put("access_token", mTencent.getAccessToken());
        login(TYPE_QQ, params, listener);
    }

    public void bindWeibo(final BindStatusListener listener) {
        mListener = listener;
        listener.start();
        if (mWeiboToken != null && mWeiboToken.isSessionValid()) {
            loginWeibo(listener);
            return;
        }
        mSsoHandler = new SsoHandler(mActivity, new AuthInfo(mContext, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (token == null || !token.isSessionValid()) {
                    fail(listener, CODE_AUTH_FAILED, null);
                    return;
                }
                mWeiboToken = token;
                loginWeibo(listener);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                LOG.e("weibo login error: " + e.getMessage());
                fail(listener, CODE_AUTH_FAILED, null);
            }

            @Override
            public void onCancel() {
                fail(listener, CODE_AUTH_FAILED, null);
            }
        });
    }

    private void loginWeibo(BindStatusListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", mWeiboToken.getUid());
        params.put("access_token", mWeiboToken.getToken());
        login(TYPE_WEIBO, params, listener);
    }

    /**
     * Asks the WeChat app for an auth code; its answer comes back through WXEntryActivity to
     * weiXinFinished.
     */
    public void bindWeiXin(BindStatusListener listener) {
        mListener = listener;
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, false);
            mWXApi.registerApp(WEIXIN_APP_ID);
        }
        if (!mWXApi.isWXAppInstalled()) {
            fail(listener, CODE_AUTH_FAILED, "请先安装微信客户端");
            return;
        }
        listener.start();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        req.state = String.valueOf(System.currentTimeMillis());
        if (!mWXApi.sendReq(req)) {
            fail(listener, CODE_AUTH_FAILED, null);
        }
    }

    /** The WeChat reply: only ERR_OK with a code goes on to the server login. */
    public void weiXinFinished(int errCode, String code) {
        BindStatusListener listener = mListener;
        if (listener == null) {
            LOG.e("no pending WeChat login");
            return;
        }
        if (errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(code)) {
            fail(listener, CODE_AUTH_FAILED, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        login(TYPE_WEIXIN, params, listener);
    }

    private void login(int type, Map<String, String> params, final BindStatusListener listener) {
        params.put("type", String.valueOf(type));
        OkHttpUtils.post().url(UrlConstants.getHostAddress() + UrlConstants.PERSONACENTER_LOGIN)
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                fail(listener, CODE_NETWORK, null);
            }

            @Override
            public void onResponse(String response, int id) {
                if (listener != mListener) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int errorCode = json.optInt("errorCode", -1);
                    if (errorCode == 0) {
                        JSONObject user = json.getJSONObject("data");
                        // The campaign sign-up reads the name under the platform profile's key.
                        if (!user.has("nickname")) {
                            user.put("nickname", user.optString("nickName"));
                        }
                        listener.succeed(user);
                    } else {
                        listener.failed(errorCode, json.optString("errorMsg", null));
                    }
                } catch (Exception e) {
                    LOG.e("login failed: " + e);
                    listener.failed(CODE_AUTH_FAILED, null);
                }
            }
        });
    }

    /** Drops answers meant for a listener that onDestroy has let go. */
    private void fail(BindStatusListener listener, int code, String msg) {
        if (listener == mListener) {
            listener.failed(code, msg);
        }
    }

    /** Hands QQ's and Weibo's activity results to their SDKs. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mQQListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** The activity goes: its listener and the handlers bound to it are dropped. */
    public void onDestroy() {
        mActivity = null;
        mListener = null;
        mQQListener = null;
        mSsoHandler = null;
    }

    /** On log-out: the platform sessions end, so the next sign-in asks the platform again. */
    public static synchronized void clearAllStatus() {
        if (sInstance == null) {
            return;
        }
        if (sInstance.mTencent != null) {
            sInstance.mTencent.logout(sInstance.mContext);
        }
        sInstance.mWeiboToken = null;
        if (sInstance.mWXApi != null) {
            sInstance.mWXApi.unregisterApp();
            sInstance.mWXApi = null;
        }
        sInstance.mListener = null;
    }
}
