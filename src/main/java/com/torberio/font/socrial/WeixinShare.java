/*
 * Builds a WeChat message from the values stored on a Builder and sends it through the open SDK in
 * share(). share first checks that WeChat is installed, then registers the app id, then fills a
 * WXMediaMessage by type. A text message carries only title, a web page carries pageUrl, title and
 * description, and an image carries the path from setImagePath. Every type except text gets the
 * thumbnail, and toFriends picks the timeline over a chat. Problems are shown only as toasts,
 * since the method returns nothing.
 */
package com.torberio.font.socrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torberio.font.FontApp;
import com.torberio.font.R;

/**
 * 微信分享: a text, a web page or a local image, to a chat (WXSceneSession) or to the moments
 * (setToFriends(true), WXSceneTimeline). The reply comes back through wxapi.WXEntryActivity.
 */
public class WeixinShare {

    /** The same id WXEntryActivity answers for. */
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

    public enum Type {
        TEXT, WEBPAGE, IMAGE
    }

    /** Where setImagePath points: a file on this device. */
    public enum ImageType {
        LOCATION
    }

    public static class Builder {
        /**
         * TEXT unless setType changes it; for TEXT, share reads only title.
         */
        private Type type = Type.TEXT;
        private ImageType imageType = ImageType.LOCATION;
        private String title;
        private String description;
        private String pageUrl;
        private String imagePath;
        /**
         * false sends to a chat; true sends to the moments timeline.
         */
        private boolean toFriends;
        private Bitmap thumbBitmap;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Builder setImageType(ImageType imageType) {
            this.imageType = imageType;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setToFriends(boolean toFriends) {
            this.toFriends = toFriends;
            return this;
        }

        public Builder setThumbBitmap(Bitmap thumbBitmap) {
            this.thumbBitmap = thumbBitmap;
            return this;
        }

        /**
         * Hands the message to WeChat; a toast tells when WeChat is missing or refuses it.
         */
        public void share() {
            Context context = FontApp.getInstance();
            // Uses the application context from FontApp, so share needs no activity argument.
            IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, R.string.install_weixin, Toast.LENGTH_SHORT).show();
                return;
            }
            // Registration comes after the install check, so nothing is registered when WeChat is
            // missing.
            api.registerApp(WEIXIN_APP_ID);

            WXMediaMessage msg = new WXMediaMessage();
            switch (type) {
                case TEXT:
                    msg.mediaObject = new WXTextObject(title);
                    // WeChat shows the description of a text message, so it carries the text too.
                    msg.description = title;
                    break;
                case WEBPAGE:
                    msg.mediaObject = new WXWebpageObject(pageUrl);
                    msg.title = title;
                    msg.description = description;
                    break;
                case IMAGE:
                    WXImageObject imageObject = new WXImageObject();
                    // ImageType has a single value, so for IMAGE the path from setImagePath is set
                    // every time.
                    if (imageType == ImageType.LOCATION) {
                        imageObject.setImagePath(imagePath);
                    }
                    msg.mediaObject = imageObject;
                    break;
            }
            // A text message never gets a thumbnail, even when one was set.
            if (thumbBitmap != null && type != Type.TEXT) {
                msg.setThumbImage(thumbBitmap);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the type name in lower case followed by the current time in
            // milliseconds, for example "webpage" plus that number. Two requests get the same id
            // only if they start in the same millisecond.
            req.transaction = type.name().toLowerCase() + System.currentTimeMillis();
            req.message = msg;
            req.scene = toFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // A false return only means the request was not handed over; a true return does not
            // confirm that the share succeeded.
            if (!api.sendReq(req)) {
                Toast.makeText(context, "分享失败了", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
