/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.BaseMediaObject (no Maven artifact for
 * this API). Media content of a share: a web page, text or image object.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
