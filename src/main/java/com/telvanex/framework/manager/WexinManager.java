/*
 * Holds the payment SDK client IWXAPI, registered under the WEIXINAPPID constant, and the state of
 * the payment in progress, which callers fill through the setters. getInstance also remembers the
 * latest BaseActivity passed to it. showPayResult uses that activity to close its progress dialog
 * and show the follow-up function's template in R.id.container.
 */
package com.telvanex.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;

public class WexinManager {
    public static final String TAG = WexinManager.class.getSimpleName();

    private static volatile WexinManager instance = null;

    private ConstManager constManager;
    private IWXAPI api;

    private View view;
    private String payNo;
    private String body;
    private String dsid;
    private String appid;
    private String payOk;
    /**
     * Static and overwritten by each getInstance call made with a BaseActivity, so results go to
     * the most recent such caller.
     */
    private static BaseActivity activity;

    /**
     * Registration runs once, when the singleton is built.
     */
    private WexinManager(Context context) {
        constManager = ConstManager.getInstance(context);
        registerApp(context);
    }

    public static WexinManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WexinManager.class) {
                if (instance == null) {
                    instance = new WexinManager(context);
                }
            }
        }
        // Runs on every call, not only the first, which keeps activity current.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        return instance;
    }

    public BaseActivity getActivity() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    public String getBody() {
        return body;
    }

    public String getDsid() {
        return dsid;
    }

    public IWXAPI getIwxapi() {
        return api;
    }

    public String getPayNo() {
        return payNo;
    }

    public String getPayOk() {
        return payOk;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * The same constant is passed to the factory and to registerApp. Calling this again replaces
     * api with a new client.
     */
    public void registerApp(Context context) {
        api = WXAPIFactory.createWXAPI(context, constManager.getConst("WEIXINAPPID"), true);
        api.registerApp(constManager.getConst("WEIXINAPPID"));
    }

    public void sendReq(PayReq req) {
        api.sendReq(req);
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setPayOk(String payOk) {
        this.payOk = payOk;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns quietly when no activity is held or the held one is finishing.
     */
    public void showPayResult(String afterFunid) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.closeProgressDialog();
        Mapp mapp = MappManager.getInstance(activity).getPortalMapp();
        // The function is looked up in the portal mapp; getFunction throws if that mapp's id is
        // not registered.
        Function function = MappManager.getInstance(activity).getFunction(mapp.getAppId(), afterFunid);
        if (function == null) {
            LogHelper.i(TAG, "can't find the function, id is:" + afterFunid);
            return;
        }
        Template template = function.getTemplate();
        if (template == null) {
            LogHelper.i(TAG, "the function id:" + afterFunid + " has no template.");
            return;
        }
        WeTemplate wt = new WeTemplate();
        Bundle fb = new Bundle();
        template.setAppId(mapp.getAppId());
        template.setFunId(afterFunid);
        // The template travels to WeTemplate as the "component" argument, tagged with the portal
        // app id and afterFunid.
        fb.putParcelable("component", template);
        wt.setArguments(fb);
        Bundle containerBundle = null;
        // Only an IDefine view contributes parameters. They are stored under the appid given to
        // setAppid and under afterFunid, and that appid can differ from the portal app id used
        // above.
        if (view instanceof Mapp.IDefine) {
            containerBundle = MappUtils.prepareParams(view, null);
        }

        if (containerBundle != null) {
            MappManager.getInstance(activity).setParam(appid, afterFunid, containerBundle);
        }
        // The fragment replaces the container content and is tagged with afterFunid.
        activity.replaceFragment(R.id.container, wt, afterFunid);
    }
}
