package com.telvanex.core.common;

/**
 * Base64 text for XML values, handed on to android.util.Base64. Encoding gives one line; decoding
 * accepts line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
