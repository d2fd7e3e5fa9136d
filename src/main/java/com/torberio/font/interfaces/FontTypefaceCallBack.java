package com.torberio.font.interfaces;

import android.graphics.Typeface;

/**
 * Result of loading a font's preview typeface; id is the font's fontIdNo.
 */
public interface FontTypefaceCallBack {
    void onSuccess(String id, Typeface tf);

    void onFailure(String msg);
}
