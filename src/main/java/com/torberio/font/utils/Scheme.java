package com.torberio.font.utils;

import java.util.Locale;

/**
 * Where a font path points: "file://..." or "assets://...", anything else is UNKNOWN.
 */
public enum Scheme {
    FILE("file"), ASSETS("assets"), UNKNOWN("");

    private final String uriPrefix;

    Scheme(String scheme) {
        this.uriPrefix = scheme + "://";
    }

    public static Scheme ofUri(String uri) {
        if (uri != null) {
            for (Scheme s : new Scheme[]{FILE, ASSETS}) {
                if (uri.toLowerCase(Locale.US).startsWith(s.uriPrefix)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }
}
