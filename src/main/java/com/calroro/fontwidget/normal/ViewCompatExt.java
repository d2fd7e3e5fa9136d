package com.calroro.fontwidget.normal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

/**
 * Drawable and background helpers that work the same on every API level.
 */
public class ViewCompatExt {

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Also loads vector drawables on API levels that cannot inflate them natively.
     */
    public static Drawable getVectorDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static void setBackgroudDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
