package com.torberio.font.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text, for sorting font names. The first-level GB2312 characters (the
 * 3755 common ones) are stored in pinyin order, so the initial follows from where a character's
 * code falls between the first codes of each letter. Other characters map to themselves.
 */
public class ZHToPYUtil {
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /** First GB2312 code of each letter in LETTERS; the level ends at LAST_CODE. */
    private static final int[] FIRST_CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
    private static final int LAST_CODE = 0xD7F9;
    private static Charset gb2312;

    /**
     * For example "微软雅黑" gives "wryh" and "Arial黑" gives "Arialh". Null gives "".
     */
    public static String getPinYinHeadChar(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c < 0x80 ? c : headChar(c));
        }
        return sb.toString();
    }

    private static char headChar(char c) {
        Charset cs = charset();
        if (cs == null) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(cs);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < FIRST_CODES[0] || code > LAST_CODE) {
            return c;
        }
        for (int i = FIRST_CODES.length - 1; i >= 0; i--) {
            if (code >= FIRST_CODES[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }

    private static synchronized Charset charset() {
        if (gb2312 == null) {
            try {
                gb2312 = Charset.forName("GB2312");
            } catch (Exception e) {
                try {
                    gb2312 = Charset.forName("GBK");
                } catch (Exception ignored) {
                }
            }
        }
        return gb2312;
    }
}
