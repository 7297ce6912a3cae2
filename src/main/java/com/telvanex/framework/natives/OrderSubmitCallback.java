/*
 * Follows one order-submit request for a NativeAlipay payment. The progress dialog opens on start
 * and closes on finish. Between them comes either a success, which records the membership and
 * moves to page_ok, or a failure, which only shows a toast. All state is read from the shared
 * NativeAlipay instance.
 */
package com.telvanex.framework.natives;

import android.content.Intent;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.R;

import org.json.JSONObject;

/**
 * Submits a paid Alipay order: on success the membership consts are updated, page_ok is opened and
 * the payment is broadcast.
 */
final class OrderSubmitCallback implements IHttpResponse {

    final NativeAlipay alipay;

    OrderSubmitCallback(NativeAlipay alipay) {
        this.alipay = alipay;
    }

    @Override
    public final void onHttpStart() {
        alipay.activity.showProgressDialog(alipay.activity.getString(R.string._txt_submitting), false);
    }

    @Override
    public final void onHttpSuccess(JSONObject response) {
        ConstManager constManager = ConstManager.getInstance(alipay.activity);
        constManager.addConst("MEMBER_GRADE", alipay.title);
        constManager.addConst("MEMBER_EXPIRED", "0");
        // A null response stores an empty membership time instead of failing.
        constManager.addConst("MEMBER_TIME", response == null ? "" : response.optString("expiration"));
        // The consts are written before page_ok opens, and the pay-success broadcast goes out
        // last.
        NativeAlipay.openFunction(alipay, alipay.pageOk);
        alipay.activity.sendBroadcast(new Intent("com.telvanex.action.ACTION_PAY_SUCCESS"));
    }

    @Override
    public final void onHttpFailure(JSONObject response) {
        alipay.activity.toast(alipay.activity.getString(R.string._txt_submit_error));
    }

    @Override
    public final void onHttpFinish() {
        alipay.activity.closeProgressDialog();
    }
}
