/*
 * Converts dp to pixels by display density and reads the display's pixel width and height; every
 * method reads the display metrics of the given context's resources.
 */
package com.torberio.font.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp conversion.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 is 4.5, giving 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /** Display width in pixels. */
    public static int getDW(Context context) {
        return metrics(context).widthPixels;
    }

    /** Display height in pixels. */
    public static int getDH(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDH(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
