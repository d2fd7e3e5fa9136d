package com.torberio.font.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by path, built once and kept, since building one from a large font file is slow.
 */
public class Fonts {
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    /**
     * path is a file path, a file:// or an assets:// path (see Utils.createTypeface). With reload
     * the font is read again even if it was cached. Returns null when it cannot be loaded.
     */
    public static synchronized Typeface createTypeface(Context context, String path, boolean reload) {
        if (path == null) {
            return null;
        }
        Typeface tf = reload ? null : CACHE.get(path);
        if (tf == null) {
            String target = path;
            if (Scheme.ofUri(path) == Scheme.UNKNOWN && path.startsWith("/")) {
                target = "file://" + path;
            }
            tf = Utils.createTypeface(context, target, reload);
            if (tf != null) {
                CACHE.put(path, tf);
            }
        }
        return tf;
    }
}
