/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.ImageObject (no Maven artifact for
 * this API). The image of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
