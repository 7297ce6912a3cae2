/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.IWXAPIEventHandler (the
 * com.tencent.mm.sdk packages are not served from Maven). No WeChat app or service is reachable
 * here: what the app's callback activities implement.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
