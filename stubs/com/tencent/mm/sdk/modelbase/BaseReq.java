/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq (the com.tencent.mm.sdk
 * packages are not served from Maven). No WeChat app or service is reachable here: a plain
 * request holder.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
    public String openId;
}
