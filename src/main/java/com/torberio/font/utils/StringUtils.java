package com.torberio.font.utils;

public class StringUtils {

    /**
     * Null becomes the empty string, so JSON fields are never left out.
     */
    public static String tranferNull(String str) {
        return str == null ? "" : str;
    }
}
