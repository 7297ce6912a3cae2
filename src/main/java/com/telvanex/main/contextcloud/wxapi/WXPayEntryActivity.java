/*
 * Receives WeChat payment results: the intent is handed to the API held by WexinManager, which
 * calls onResp. On code 0, finishAlipay reads the order's dsid and body from WexinManager, maps
 * the body to a membership level, and posts it with the openid and app id. A successful reply
 * stores the new grade and expiry in ConstManager, shows the result for the payok id, finishes,
 * and broadcasts a pay-success action. On code -2, the result for the payno id is shown and the
 * activity finishes; any other code leaves the activity open.
 */
package com.telvanex.main.contextcloud.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.manager.WexinManager;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.contextcloud.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXEntryActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    /**
     * Level sent to the server; it stays 0 unless the order body matches one of the three member
     * titles in finishAlipay.
     */
    private int levelcode=0;
    /**
     * Function ids read from WexinManager on every onResp: payok is shown after the server
     * confirms, and payno on code -2.
     */
    private String payno;
    private String payok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        initProgressDialog();
        WexinManager.getInstance(this).getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WexinManager.getInstance(this).getIwxapi().handleIntent(intent, this);
        LogHelper.d(TAG, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("TAG", "onPayFinish, errCode = " + resp.errCode);
        // Both ids are refreshed before the switch so either branch sees WexinManager's current
        // order.
        payok=WexinManager.getInstance(getApplicationContext()).getPayOk();
        payno=WexinManager.getInstance(getApplicationContext()).getPayNo();
        switch (resp.errCode) {
            case 0:
                finishAlipay();
                break;
            case -2:
                successOrFaild(payno);
                break;
            default:
                break;
        }
    }



    /**
     * Shows the result view for the given id through WexinManager, then closes this activity.
     */
    public void successOrFaild(String functionid){
        WexinManager.getInstance(this).showPayResult(functionid);
        finish();
    }

    public void finishAlipay() {
        String dsid = WexinManager.getInstance(getApplicationContext()).getDsid();
        final String title = WexinManager.getInstance(getApplicationContext()).getBody();
        // Checked as separate ifs with exact string equality. For example, the second title gives
        // 3, and an unmatched title sends the field's current value.
        if (title.equals("基础版会员")) {
            levelcode = 2;
        }
        if (title.equals("专业版会员")) {
            levelcode = 3;
        }
        if (title.equals("企业版会员")) {
            levelcode = 4;
        }
        Datasource.Item item = new Datasource.Item();
        String openId = ConstManager.getInstance(getApplicationContext()).getConst("OPENID");
        Mapp main = MappManager.getInstance(getApplicationContext()).getPortalMapp();
        // The request is keyed by the dsid from WexinManager and carries the stored OPENID
        // constant and the portal mapp's app id.
        DsParam.Factory builder = new DsParam.Factory(item).add("openid", openId).add("appid", main.getAppId())
                .add("dsid", dsid);
        JSONObject object = new JSONObject();
        try {
            object.put("level", levelcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parameters is sent only if the put above succeeded and left a field in the object.
        if (object.length() > 0) {
            builder.add("parameters", object.toString());
        }
        // Start shows a cancelable progress dialog, and finish closes it after success or failure;
        // a failure changes nothing else.
        final IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {
                WXPayEntryActivity.this.showProgressDialog("支付成功，正在处理...");
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                Log.e(TAG, "========" + response.toString() + "=======");
                // The grade is stored as the order title, the expiry flag is reset to 0, and the
                // time comes from the reply's expiration field, or empty if that field is absent.
                ConstManager.getInstance(getApplication()).addConst("MEMBER_GRADE",title);
                ConstManager.getInstance(getApplication()).addConst("MEMBER_EXPIRED","0");
                ConstManager.getInstance(getApplication()).addConst("MEMBER_TIME",response.optString("expiration"));
                // The result is shown and the activity is finishing before the broadcast goes out
                // to listeners of the pay-success action.
                WXPayEntryActivity.this.successOrFaild(payok);
                // 支付成功的广播
                Intent intent = new Intent("com.telvanex.action.ACTION_PAY_SUCCESS");
                sendBroadcast(intent);
            }

            @Override
            public void onHttpFailure(JSONObject response) {
            }

            @Override
            public void onHttpFinish() {
                WXPayEntryActivity.this.closeProgressDialog();
            }
        };
        RestClientHelper.post(builder.create(), null, response);
    }



    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
    }

    /**
     * 展现进度条
     *
     * @param message
     * @param cancelable
     */
    public void showProgressDialog(final String message, final boolean cancelable) {
        // Posts to the UI thread so it can be called from any thread; a dialog that is already
        // showing only has its message and flags updated.
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.setCanceledOnTouchOutside(cancelable);
                mProgressDialog.setMessage(message);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * 展现进度条，可取消
     *
     * @param message
     */
    public void showProgressDialog(final String message) {
        // This overload always leaves the dialog cancelable, by touch outside as well.
        showProgressDialog(message, true);
    }

    /**
     * 关闭进度条
     */
    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
                mProgressDialog.dismiss();
            }
        });
    }
}
