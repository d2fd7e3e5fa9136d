/*
 * Wraps Glide loads into image views with per-use placeholders and caching choices. Two loaders
 * first check an Activity context and skip the request when that Activity is destroyed or
 * finishing. Three of the four loaders go through the application context, which keeps the request
 * independent of the calling screen.
 */
package com.torberio.font.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.xmlib.R;

public class ImageLoaderHelper {
    /**
     * Requires a non-null context; dontAnimate shows the image without a fade.
     */
    public static void loadAvatar(ImageView imageView, String url, Context context) {
        Glide.with(context.getApplicationContext())
                .load(url)
                .dontAnimate()
                .placeholder(R.drawable.download_default)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, RequestListener<String, GlideDrawable> listener, Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
                //如果Activity已经销毁了
                return;
            }
            if (((Activity) context).isFinishing()) {
                //如果Activity正在结束
                return;
            }
        }
        // default_image covers both loading and error; skipMemoryCache makes each load come from
        // the disk cache or network rather than memory.
        Glide.with(context.getApplicationContext())
                .load(url)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .listener(listener)
                .skipMemoryCache(true)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, Context context) {
        loadImage(imageView, url, null, context);
    }

    public static void loadCampaignImage(ImageView imageView, String url, Context context) {
        if (context == null) {
            return;
        }
        // dontTransform loads the image without a fit or crop transformation for the view.
        Glide.with(context.getApplicationContext())
                .load(url)
                .dontAnimate()
                .placeholder(R.drawable.download_default)
                .dontTransform()
                .into(imageView);
    }

    public static void loadImageWithoutPlaceholder(ImageView imageView, String url, Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
                //如果Activity已经销毁了
                return;
            }
            if (((Activity) context).isFinishing()) {
                //如果Activity正在结束
                return;
            }
        }
        // Uses the given context directly, so with an Activity the request follows its lifecycle;
        // it crops to fill the view and shows download_default while loading.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.download_default)
                .skipMemoryCache(true)
                .into(imageView);
    }


}
