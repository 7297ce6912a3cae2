/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.BaseRequest (no Maven artifact for
 * this API). A request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
