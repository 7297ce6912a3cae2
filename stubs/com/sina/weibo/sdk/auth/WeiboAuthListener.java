/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.WeiboAuthListener (no Maven artifact for
 * this API). The callback of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
