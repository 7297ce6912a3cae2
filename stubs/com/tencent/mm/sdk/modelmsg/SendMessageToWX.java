/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelmsg.SendMessageToWX (the
 * com.tencent.mm.sdk packages are not served from Maven). No WeChat app or service is reachable
 * here: the answer to a share.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {
    }
}
