/*
 * Receives a share request from ShareWindow.share2SINA, builds a Weibo message from its extras and
 * sends it through the Weibo SDK, then closes once the SDK reports a result. On a fresh start,
 * onCreate registers the app and turns the "type" extra into a text, web page or image payload. On
 * recreation it treats the intent as a returning response instead. Results arrive through
 * onNewIntent into handleWeiboResponse, which calls onResponse to show a toast and finish.
 */
package com.torberio.font.socrial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.torberio.font.R;
import com.torberio.font.utils.LOG;

/**
 * 微博分享
 * (1)文字、程序：以文字分享
 * (2)图片：微博版本大于等于相应版本时以图文多媒体方式分享，否则只分享图片
 * (3)网页：以网页形式分享
 */
public class SocialActivity extends Activity implements IWeiboHandler.Response {

    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Created in onCreate before any other use; onNewIntent depends on it being set.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在当前的activity中注册到微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY, false);
        // Registration must happen before sendRequest or handleWeiboResponse is called.
        mWeiboShareAPI.registerApp();

        // A saved state means the activity is being recreated after the Weibo app returned, so the
        // intent is handled as a response rather than sending the share again.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }else{
            Intent intent =getIntent();
            if(intent !=null){
                ShareWindow.ContentType contentType =(ShareWindow.ContentType) intent.getSerializableExtra("type");
                String content =intent.getStringExtra("description");
                WeiboMessage weiboMessage = new WeiboMessage();
                // A missing type defaults to TEXT, so a bare description still posts as text; APP
                // also ends up as a plain text object.
                switch(contentType!=null?contentType:ShareWindow.ContentType.TEXT){
                    case TEXT:
                        TextObject textObject = new TextObject();
                        textObject.text = content;
                        weiboMessage.mediaObject = textObject;
                        break;
                    case WEB:
                        WebpageObject mediaObject = new WebpageObject();
                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = getResources().getString(R.string.app_name);
                        mediaObject.description = content;
                        String targetUrl = intent.getStringExtra("targetUrl");
                        // actionUrl stays unset when no targetUrl extra was sent.
                        if(targetUrl!=null){
                            mediaObject.actionUrl = targetUrl;
                        }
                        // The thumbnail must be a Bitmap, so a drawable that is not a
                        // BitmapDrawable is drawn at its intrinsic size onto an ARGB_8888 canvas.
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
                        if(drawable instanceof BitmapDrawable){
                            mediaObject.setThumbImage(((BitmapDrawable)drawable).getBitmap());
                        }else{
                            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            mediaObject.setThumbImage(bitmap);
                        }
                        mediaObject.defaultText = content;
                        weiboMessage.mediaObject = mediaObject;
                        break;
                    case IMAGE:
                        String imagePath = intent.getStringExtra("imagePath");
                        if(imagePath!=null){
                            // When getWeiboAppSupportAPI returns at least 10351, text and image go
                            // together as a multi message and the method returns early; otherwise
                            // only the image is sent through the single-message path below.
                            if(mWeiboShareAPI.getWeiboAppSupportAPI()>=10351){
                                WeiboMultiMessage message = new WeiboMultiMessage();

                                ImageObject imageObject = new ImageObject();
                                imageObject.imagePath = imagePath;
                                TextObject text = new TextObject();
                                text.text = content;
                                message.imageObject = imageObject;
                                message.textObject = text;
                                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                                // The transaction id is the current time in milliseconds.
                                request.transaction = String.valueOf(System.currentTimeMillis());
                                request.multiMessage = message;
                                mWeiboShareAPI.sendRequest(this, request);
                                return;
                            }else{
                                ImageObject mediaObject2 = new ImageObject();
                                mediaObject2.imagePath = imagePath;
                                weiboMessage.mediaObject = mediaObject2;
                            }

                        }else{
                            // After this toast, the activity finishes without sending a request.
                            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        break;
                    case APP:
                        //不处理
                        TextObject text = new TextObject();
                        text.text = content;
                        weiboMessage.mediaObject = text;
                        break;
                }
                // Shared send path for TEXT, WEB, APP and the image-only case.
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest(this, request);
            }else{
                // With no intent, the activity shows a toast but does not finish here.
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than the three listed show no toast but still reach finish().
        switch (baseResp.errCode) {
            case 0: // 成功
                Toast.makeText(this, "成功分享", Toast.LENGTH_LONG).show();
                break;
            case 1: // 取消
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2: // 失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
        LOG.e();
        LOG.e(baseResp.errMsg);
        // Finishes after any response whatever the outcome, returning the user to the screen that
        // started the share.
        finish();
    }
}
