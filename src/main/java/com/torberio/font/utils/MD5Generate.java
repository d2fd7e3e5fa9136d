package com.torberio.font.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lowercase hex digits; used to name cached and downloaded files after
 * their URL or path. A null input is hashed as the text "null".
 */
public class MD5Generate {

    public static String getMD5Pass(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(text).hashCode() + "";
        }
    }
}
