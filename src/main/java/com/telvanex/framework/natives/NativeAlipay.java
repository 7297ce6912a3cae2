/*
 * Builds a signed payment order string from the clicked component's params and starts it on a
 * background thread through PayRunnable. finishAlipay posts an order-submit request whose level
 * comes from the order title. invoke must run before pay, since pay reads constManager and the
 * title, memo and money fields that invoke fills in. The static openFunction shows a portal app
 * function's template in the activity's container and passes this instance's params along. Each
 * instance also owns payHandler, a PayResultHandler given this instance.
 */
package com.telvanex.framework.natives;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telvanex.core.common.SignUtils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAlipay implements INative {
    static final String TAG = NativeAlipay.class.getSimpleName();
    BaseActivity activity;
    Context context;
    String appId;
    private String funId;
    private String dsId;
    private ConstManager constManager;

    Bundle params;

    String title, memo, money, pageOk, pageNo;

    /**
     * 在容器中打开门户应用的功能模板
     */
    static void openFunction(NativeAlipay alipay, String funId) {
        // Does nothing until invoke has set the activity.
        if (alipay.activity != null) {
            Mapp portalMapp = MappManager.getInstance(alipay.activity).getPortalMapp();
            Function function = MappManager.getInstance(alipay.activity).getFunction(portalMapp.getAppId(), funId);
            // A missing function, or a function without a template, is only logged, and no
            // fragment is replaced.
            if (function == null) {
                LogHelper.i(TAG, "can't find the function, id is:" + funId);
            } else {
                Template template = function.getTemplate();
                if (template == null) {
                    LogHelper.i(TAG, "the function id:" + funId + " has no template.");
                } else {
                    WeTemplate fragment = new WeTemplate();
                    Bundle arguments = new Bundle();
                    // The template is tagged with the portal app's id, not the caller's appId,
                    // before it is handed to WeTemplate.
                    template.setAppId(portalMapp.getAppId());
                    template.setFunId(funId);
                    arguments.putParcelable("component", template);
                    fragment.setArguments(arguments);
                    // Params are stored under the caller's appId and the target funId, but only
                    // when invoke found an appId.
                    if (alipay.appId != null) {
                        MappManager.getInstance(alipay.activity).setParam(alipay.appId, funId, alipay.params);
                    }
                    alipay.activity.replaceFragment(R.id.container, fragment, funId);
                }
            }
        }
    }

    @Override
    public void invoke(View v, Click click, Object data) {
        activity = (BaseActivity) v.getContext();
        context = v.getContext();
        constManager = ConstManager.getInstance(context);
        try {
            if (v instanceof Mapp.IDefine) {
                appId = ((Mapp.IDefine) v).getComponent().getAppId();
                funId = ((Mapp.IDefine) v).getComponent().getFunId();
            }
            // Both forms are built: the JSON supplies the order fields and the Bundle is kept for
            // openFunction. If the JSON fails to parse, the error is printed and pay still runs
            // with the fields as they were, which may be values from an earlier invoke or null.
            JSONObject params = new JSONObject(MappUtils.genParamsJson(v, null));
            this.params = MappUtils.prepareParams(v, null);
            title = params.optString("title");
            memo = params.optString("memo");
            money = params.optString("money");
            pageOk = params.optString("page_ok");
            pageNo = params.optString("page_no");
            dsId = params.optString("dsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pay();
    }

    public void pay() {
        String memo = this.memo;
        String money = this.money;

        String orderInfo = "";

        // 合作者身份ID
        orderInfo += "partner=" + "\"" + constManager.getConst("PARTNER") + "\"";
        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + constManager.getConst("SELLER") + "\"";
        //随机商户订单号
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        // Ten characters of month, day, hour, minute and second are followed by a random int,
        // which may start with a minus sign. Cutting to 15 characters leaves the timestamp plus
        // the first five characters of that number.
        String tempTradeNo = sdf.format(new Date()) + new Random().nextInt();
        String out_trade_no = tempTradeNo.substring(0, 15);
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + title + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + memo + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + money + "\"";

        // 异步通知地址
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 获得签名数据
        String sign = SignUtils.sign(orderInfo, constManager.getConst("RSA_PRIVATE"));
        try {
            // URL-encoded before being quoted into the &-separated order string.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature covers every field above; sign and sign_type are appended after signing
        // and are not part of the signed text.
        orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        final String payInfo = orderInfo;

        PayRunnable payRunnable = new PayRunnable(this, payInfo);

        // PayRunnable runs off the calling thread, so pay returns at once.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Kept across calls. The three membership titles map to levels 2, 3 and 4; any other title
     * leaves the level from an earlier finishAlipay, or 0.
     */
    private int level = 0;

    public void finishAlipay() {
        if (title.equals("基础版会员")) {
            level = 2;
        }
        if (title.equals("专业版会员")) {
            level = 3;
        }
        if (title.equals("企业版会员")) {
            level = 4;
        }
        Datasource.Item datasourceItem = new Datasource.Item();
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        Mapp portalMapp = MappManager.getInstance(activity).getPortalMapp();
        // The request carries the OPENID const, the portal app id and the dsid read by invoke,
        // plus a parameters JSON such as {"level":3} for the third membership title.
        DsParam.Factory factory = new DsParam.Factory(datasourceItem)
                .add("openid", openId)
                .add("appid", portalMapp.getAppId())
                .add("dsid", dsId);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (parameters.length() > 0) {
            factory.add("parameters", parameters.toString());
        }
        OrderSubmitCallback responseHandler = new OrderSubmitCallback(this);

        // Sent through NativeWeChat's static post helper with an OrderSubmitCallback that is given
        // this instance.
        NativeWeChat.post(factory.create(), null, responseHandler);
    }

    @SuppressLint("HandlerLeak")
    Handler payHandler = new PayResultHandler(this);

    @Override
    public void callback() {

    }

    @Override
    public void callback(Object data) {

    }
}
