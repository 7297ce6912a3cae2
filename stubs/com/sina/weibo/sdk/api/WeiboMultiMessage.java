/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.WeiboMultiMessage (no Maven artifact for
 * this API). A share with text, image and media.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
