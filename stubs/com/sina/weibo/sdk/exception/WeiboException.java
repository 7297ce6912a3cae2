/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.exception.WeiboException (no Maven artifact
 * for this API). The error of a Weibo call.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
