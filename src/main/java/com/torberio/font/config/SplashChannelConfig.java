/*
 * Supplies the splash-screen channel logo as a drawable resource id; it returns 0, which Android
 * never assigns to a real resource.
 */
package com.torberio.font.config;

import android.support.annotation.DrawableRes;
import android.text.format.Time;

public class SplashChannelConfig {
    private static boolean isFilter() {
        Time mTime = new Time();
        mTime.setToNow();
        return true;
    }

    public static @DrawableRes
    int getSplashChannelLogoIcon() {
        return 0;
    }
}
