// Stands in for the Weibo SDK's WeiboShareSDK: a share API that answers each request without a Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

    /**
     * The needDownloadWeibo flag is ignored here, while the Weibo SDK uses it to decide whether to
     * prompt for installing the Weibo app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean needDownloadWeibo) {
        return new ShareApi(context, appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {
        private static final String WEIBO_PACKAGE = "com.sina.weibo";
        private static final String KEY_ERRCODE = "_weibo_resp_errcode";
        private static final String KEY_ERRMSG = "_weibo_resp_errstr";
        private static final String KEY_TRANSACTION = "_weibo_transaction";

        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            // Registration only checks that the app key is non-empty, and no Weibo app is
            // contacted, unlike the SDK.
            registered = appKey != null && !appKey.isEmpty();
            return registered;
        }

        /** The API level that an installed Weibo app declares in its meta-data, -1 without one. */
        @Override
        public int getWeiboAppSupportAPI() {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(WEIBO_PACKAGE, PackageManager.GET_META_DATA);
                return info.metaData == null ? -1 : info.metaData.getInt("com.sina.weibo.sdk.ApiVersion", -1);
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        /** Answers the share on the main thread: ok when registered and there is something to share. */
        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request) {
            final BaseResponse response = new BaseResponse();
            response.transaction = request.transaction;
            if (!registered) {
                response.errCode = 2;
                response.errMsg = "app not registered";
            } else if (!request.hasContent()) {
                response.errCode = 2;
                response.errMsg = "nothing to share";
            } else {
                response.errCode = 0;
                response.errMsg = "ok";
            }
            // No Weibo app is launched; the response goes straight to the activity, and only when
            // it implements the response interface, where the SDK returns it later through
            // handleWeiboResponse.
            if (activity instanceof IWeiboHandler.Response) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!activity.isFinishing()) {
                        ((IWeiboHandler.Response) activity).onResponse(response);
                    }
                });
            }
            return response.errCode == 0;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(KEY_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(KEY_ERRCODE, 2);
            response.errMsg = intent.getStringExtra(KEY_ERRMSG);
            response.transaction = intent.getStringExtra(KEY_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
