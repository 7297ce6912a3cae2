/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.TextObject (no Maven artifact for
 * this API). The text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
