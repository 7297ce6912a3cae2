/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.WebpageObject (no Maven artifact for
 * this API). A web page to share.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
