/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.AuthInfo (no Maven artifact for
 * this API). The app key, redirect URL and scope of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
