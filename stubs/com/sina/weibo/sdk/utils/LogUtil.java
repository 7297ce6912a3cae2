/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.utils.LogUtil (no Maven artifact for
 * this API). Logging, handed to android.util.Log.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
