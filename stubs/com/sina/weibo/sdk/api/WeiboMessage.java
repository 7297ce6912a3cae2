/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.WeiboMessage (no Maven artifact for
 * this API). A share with one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
