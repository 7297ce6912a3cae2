/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelpay.PayReq (the com.tencent.mm.sdk
 * packages are not served from Maven). No WeChat app or service is reachable here: a payment
 * request holder; sending it never pays (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
