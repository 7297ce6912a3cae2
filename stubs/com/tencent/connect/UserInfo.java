/*
 * Stand-in for the QQ SDK's com.tencent.connect.UserInfo (QQ Connect SDK, no Maven artifact):
 * the QQ user-info service is not reachable here, so getUserInfo answers onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user info is not available", null));
    }
}
