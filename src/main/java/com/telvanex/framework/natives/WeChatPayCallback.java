/*
 * Drives a WeChat payment from the HTTP callbacks of an order request. `onHttpStart` shows a
 * progress dialog; `onHttpFailure` closes it, shows a toast and logs the response. `onHttpSuccess`
 * builds a signed `PayReq` from the first item of the response's data array. Before `sendReq`, it
 * copies the payment context held on `NativeWeChat` into the `WexinManager` singleton: the ok and
 * no pages, dsid, body, view and app id.
 */
package com.telvanex.framework.natives;

import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.manager.WexinManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class WeChatPayCallback
    implements IHttpResponse
{
    final NativeWeChat chat;

    WeChatPayCallback(NativeWeChat nativewechat)
    {
        chat = nativewechat;
    }

    @Override
    public final void onHttpFailure(JSONObject jsonobject)
    {
        chat.activity.closeProgressDialog();
        chat.activity.toast("\u8C03\u8D77\u5FAE\u4FE1\u652F\u4ED8\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
        Log.e("TAG", (new StringBuilder()).append("fail=====").append(jsonobject.toString()).toString());
    }

    @Override
    public final void onHttpFinish()
    {
    }

    @Override
    public final void onHttpStart()
    {
        chat.activity.showProgressDialog("\u6B63\u5728\u8C03\u8D77\u5FAE\u4FE1\u652F\u4ED8", false);
    }

    @Override
    public final void onHttpSuccess(JSONObject jsonobject)
    {
        // The timestamp is kept on `chat` and reused for `payreq.timeStamp`, so the value signed
        // below matches the one sent.
        chat.timestamp = NativeWeChat.timestamp();
        try
        {
            // Expects data to be a JSON array whose first item holds `prepay_id` and `nonce_str`.
            // Absent keys become empty strings through `optString`, while a missing or empty array
            // throws `JSONException`.
            JSONObject jsonobject1 = (JSONObject)jsonobject.getJSONArray("data").get(0);
            PayReq payreq = new PayReq();
            payreq.appId = "YOUR_WECHAT_APP_ID";
            payreq.partnerId = "YOUR_WECHAT_PARTNER_ID";
            payreq.prepayId = jsonobject1.optString("prepay_id");
            payreq.packageValue = "Sign=WXPay";
            payreq.nonceStr = jsonobject1.optString("nonce_str");
            payreq.timeStamp = String.valueOf(chat.timestamp);
            // The pairs are listed in ascending key order, and `sign` receives them in exactly
            // this order.
            List list = new LinkedList();
            list.add(new BasicNameValuePair("appid", payreq.appId));
            list.add(new BasicNameValuePair("noncestr", payreq.nonceStr));
            list.add(new BasicNameValuePair("package", payreq.packageValue));
            list.add(new BasicNameValuePair("partnerid", payreq.partnerId));
            list.add(new BasicNameValuePair("prepayid", payreq.prepayId));
            list.add(new BasicNameValuePair("timestamp", payreq.timeStamp));
            payreq.sign = NativeWeChat.sign(list);
            // These setters must run before `sendReq` so the manager holds this payment's pages,
            // dsid and view when the request goes out.
            WexinManager wexinmanager = WexinManager.getInstance(chat.activity);
            wexinmanager.setPayOk(chat.pageOk);
            wexinmanager.setPayNo(chat.pageNo);
            wexinmanager.setDsid(chat.dsid);
            wexinmanager.setBody(chat.body);
            wexinmanager.setView(chat.view);
            wexinmanager.setAppid(chat.appId);
            wexinmanager.sendReq(payreq);
            chat.activity.closeProgressDialog();
        }
        catch(JSONException jsonexception)
        {
            // On a JSON error only the stack trace is printed, and `closeProgressDialog` inside
            // the try is not reached.
            jsonexception.printStackTrace();
        }
    }
}
