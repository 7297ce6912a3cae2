/*
 * Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest
 * (no Maven artifact for this API). Request carrying a WeiboMultiMessage.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
