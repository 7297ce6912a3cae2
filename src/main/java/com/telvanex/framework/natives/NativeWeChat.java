package com.telvanex.framework.natives;

import android.view.View;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat payment (NATIVE_THIRD_PAY). The click's params give title, memo, money, page_ok, page_no
 * and dsid. The data source dsid is asked for a prepaid order, which WeChatPayCallback signs and
 * hands to WeChat; WeChat's answer reaches the app's pay-result activity, which submits the order
 * under the same dsid and opens page_ok, or opens page_no.
 */
public class NativeWeChat implements INative {

    /**
     * The key the order signature is made with, from the merchant account.
     */
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";

    BaseActivity activity;
    View view;
    String appId;
    String body;
    String dsid;
    String pageOk;
    String pageNo;
    long timestamp;

    @Override
    public void invoke(View v, Click click, Object data) {
        activity = (BaseActivity) v.getContext();
        view = v;
        if (v instanceof Mapp.IDefine) {
            appId = ((Mapp.IDefine) v).getComponent().getAppId();
        }
        JSONObject parameters = new JSONObject();
        try {
            JSONObject params = new JSONObject(MappUtils.genParamsJson(v, null));
            body = params.optString("title");
            pageOk = params.optString("page_ok");
            pageNo = params.optString("page_no");
            dsid = params.optString("dsid");
            parameters.put("body", body);
            parameters.put("detail", params.optString("memo"));
            parameters.put("total_fee", params.optString("money"));
            parameters.put("trade_type", "APP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DsParam.Factory factory = new DsParam.Factory(new Datasource.Item())
                .add("openid", ConstManager.getInstance(activity).getConst("OPENID"))
                .add("appid", MappManager.getInstance(activity).getPortalMapp().getAppId())
                .add("dsid", dsid)
                .add("parameters", parameters.toString());
        post(factory.create(), null, new WeChatPayCallback(this));
    }

    /**
     * Sends the request off the main thread; the callback hears the start at once and the reply
     * on the main thread. A null url means the data source path.
     */
    static void post(DsParam param, String url, IHttpResponse callback) {
        callback.onHttpStart();
        ThreadPoolHelper.getInstance().execInCached(
                new DsRequestTask(param, url, DaggerApp.getComponent().getMainThread(), callback));
    }

    /**
     * Seconds since the epoch, as the payment request carries it.
     */
    static long timestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The order signature: MD5, in upper-case hex, of "name=value&..." in the given order followed
     * by "&key=" and the API key.
     */
    static String sign(List<NameValuePair> pairs) {
        StringBuilder text = new StringBuilder();
        for (NameValuePair pair : pairs) {
            text.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        text.append("key=").append(API_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void callback() {

    }

    @Override
    public void callback(Object data) {

    }
}
