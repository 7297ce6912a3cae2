/*
 * Stand-in for the Weibo open API's user-info call (users/show). The Weibo service and its SDK
 * cannot be had here, so no request is made: every call reports that the service is not
 * available, and the Weibo sign-in path ends there.
 */
package com.telvanex.main.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    /**
     * Would fetch the profile of user uid; reports the service as unavailable instead.
     */
    public void show(long uid, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo user service is not available"));
    }
}
