/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.WeiboShareSDK (no Maven artifact
 * for this API). No Weibo app or service is reachable here: the handle it makes reports Weibo as
 * not installed and sends nothing; a share that needs sign-in answers onWeiboException.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                if (listener != null)
                    listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
                return false;
            }
        };
    }
}
