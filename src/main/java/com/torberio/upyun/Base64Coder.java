/*
 * Encodes bytes as Base64 text, turning each group of three input bytes into four characters and
 * filling a short final group with '='.
 */
package com.torberio.upyun;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks), as UpYun's policy needs.
 */
public class Base64Coder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Encodes the UTF-8 bytes of s. */
    public static String encodeString(String s) {
        return new String(encode(s.getBytes(Charset.forName("UTF-8"))));
    }

    public static char[] encode(byte[] in) {
        // Rounded up to whole groups of four characters: 4 input bytes give (4 + 2) / 3 * 4 = 8.
        int outLen = (in.length + 2) / 3 * 4;
        char[] out = new char[outLen];
        int ip = 0;
        int op = 0;
        while (ip < in.length) {
            int i0 = in[ip++] & 0xff;
            // -1 marks a missing byte in the last group; the lines below treat it as zero bits and
            // write '=' in its place, so a single byte yields two characters and "==".
            int i1 = ip < in.length ? in[ip++] & 0xff : -1;
            int i2 = ip < in.length ? in[ip++] & 0xff : -1;
            out[op++] = ALPHABET[i0 >>> 2];
            out[op++] = ALPHABET[((i0 & 3) << 4) | (i1 < 0 ? 0 : i1 >>> 4)];
            out[op++] = i1 < 0 ? '=' : ALPHABET[((i1 & 0xf) << 2) | (i2 < 0 ? 0 : i2 >>> 6)];
            out[op++] = i2 < 0 ? '=' : ALPHABET[i2 & 0x3f];
        }
        return out;
    }
}
