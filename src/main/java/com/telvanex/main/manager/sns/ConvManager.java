package com.telvanex.main.manager.sns;

import android.content.Context;

/**
 * Tracks the conversation being sent from the send screen. isFail() tells a reopened send
 * screen (or a click on the send notification) whether the last send failed, so its content
 * should be restored; nothing in the app records a failed send, so it stays false.
 */
public class ConvManager {

    private static volatile ConvManager sInstance;

    private boolean mFail;

    private ConvManager(Context context) {
    }

    public static ConvManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConvManager.class) {
                if (sInstance == null) {
                    sInstance = new ConvManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void clearup() {
        sInstance = null;
    }

    public boolean isFail() {
        return mFail;
    }
}
