/*
 * Builds a share request for QQ or QZone from the values stored on a Builder and hands it to the
 * Tencent SDK in a single share(activity) call. The setters only store a value and return the
 * builder, so they can be chained in any order; share reads them all when it runs. The QZone
 * target always sends the picture-and-text type and ignores shareType. The QQ target switches on
 * shareType between a bare local picture and a picture-and-text card. The outcome goes to the
 * IUiListener passed to setIUiListener.
 */
package com.torberio.font.socrial;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ / QQ空间分享. setShareType takes QQ's req_type: 1 picture and text (QQ and QZone), 5 a
 * picture alone (QQ only; imageUrl is then a local path).
 */
public class QQSDKShare {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public enum QQSDKType {
        SHARE_TO_QQ, SHARE_TO_QZONE
    }

    public static class Builder {
        /**
         * SHARE_TO_QQ unless setQQSDKType changes it; only SHARE_TO_QZONE takes the early branch
         * in share.
         */
        private QQSDKType qqsdkType = QQSDKType.SHARE_TO_QQ;
        /**
         * QQ's req_type, read only on the QQ branch; it defaults to the picture-and-text type.
         */
        private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
        private String title;
        private String summary;
        private String targetUrl;
        private String imageUrl;
        private IUiListener iUiListener;

        public Builder setQQSDKType(QQSDKType qqsdkType) {
            this.qqsdkType = qqsdkType;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setIUiListener(IUiListener iUiListener) {
            this.iUiListener = iUiListener;
            return this;
        }

        public void share(Activity activity) {
            // A new SDK instance is created for every share, from the application context rather
            // than the activity.
            Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
            Bundle params = new Bundle();
            if (qqsdkType == QQSDKType.SHARE_TO_QZONE) {
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                // QZone takes a list of image urls. With no imageUrl the list is sent empty, with
                // no null or empty entry in it.
                ArrayList<String> images = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    images.add(imageUrl);
                }
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
                tencent.shareToQzone(activity, params, iUiListener);
                // Returns so the QQ parameters below are not added as well and no second request
                // is sent.
                return;
            }
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
            // Both QQ kinds, picture and card, carry the app name.
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, StateConfig.APPNAME);
            if (shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                // A picture alone: QQ reads only the local file.
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                // An empty imageUrl is left out, so a card without a picture sends no image key at
                // all.
                if (!TextUtils.isEmpty(imageUrl)) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                }
            }
            tencent.shareToQQ(activity, params, iUiListener);
        }
    }
}
