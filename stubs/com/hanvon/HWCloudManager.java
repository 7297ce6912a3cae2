/*
 * Stand-in for Hanvon's remote OCR client com.hanvon.HWCloudManager (a cloud service, no Maven
 * artifact): the service is not available here, so every recognition answers with a JSON error
 * (code -1) instead of a result.
 */
package com.hanvon;

import android.content.Context;
import android.graphics.Bitmap;

public class HWCloudManager {
    private static final String UNAVAILABLE = "{\"code\":-1,\"result\":\"OCR service not available\"}";

    public HWCloudManager(Context context, String key) {
    }

    public String cardLanguage(String language, String filePath) {
        return UNAVAILABLE;
    }

    public String cardLanguage(String language, Bitmap bitmap) {
        return UNAVAILABLE;
    }

    public String idCardLanguage(String filePath) {
        return UNAVAILABLE;
    }

    public String idCardLanguage(Bitmap bitmap) {
        return UNAVAILABLE;
    }

    public String textLanguage(String language, String filePath) {
        return UNAVAILABLE;
    }

    public String textLanguage(String language, Bitmap bitmap) {
        return UNAVAILABLE;
    }
}
