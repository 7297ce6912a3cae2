/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.IWXAPI (the com.tencent.mm.sdk
 * packages are not served from Maven). No WeChat app or service is reachable here: the handle to
 * the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
