/*
 * Receives callbacks from the WeChat SDK. The intent that started or re-entered the activity is
 * handed to the API from WexinHelper, which calls onReq or onResp on this object. onResp closes
 * the activity in every branch: after a share confirmation, a failure toast, a cancel, or the end
 * of a login that exchanges the authorization code through WexinHelper.loginWexin. The progress
 * dialog is built in onCreate before the intent is handled, so it exists by the time onResp shows
 * it.
 */
package com.telvanex.main.contextcloud.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telvanex.core.log.LogHelper;
import com.telvanex.main.contextcloud.R;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.WexinHelper;
import com.telvanex.main.service.MainService;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String TAG = WXEntryActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
        LogHelper.d(TAG, "onCreate");
        WexinHelper.getIwxapi(this).handleIntent(
                getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled when the activity
        // instance is reused.
        setIntent(intent);
        WexinHelper.getIwxapi(this).handleIntent(
                intent, this);
        LogHelper.d(TAG, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogHelper.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogHelper.d(TAG, "onResp errCode = " + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Share results end here. Any other successful response is read as an
                // authorization response, and its code is passed to loginWexin.
                if (baseResp instanceof SendMessageToWX.Resp) {
                    MainService.toast(getString(R.string.txt_share_success));
                    finish();
                    return;
                }
                // The dialog is not cancelable, so the user cannot dismiss it while the login is
                // in flight; both login callbacks close it and then finish.
                showProgressDialog(getString(R.string.txt_logining), false);
                String code = ((SendAuth.Resp) baseResp).code;
                WexinHelper.loginWexin(this, code, new OnResponseListener() {
                    @Override
                    public void onSuccess() {
                        closeProgressDialog();
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        closeProgressDialog();
                        finish();
                    }
                });
                break;
            // A cancel closes the activity without any message.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            default:
                MainService.toast(getString(R.string.tip_wexin_auth_fail), Gravity.BOTTOM);
                finish();
                break;
        }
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
        // Runs on the UI thread so callers on other threads can use it. A dialog that is already
        // showing only has its message and cancel flags updated.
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
     * 关闭进度条
     */
    public void closeProgressDialog() {
        // Restores the cancelable flags that showProgressDialog may have turned off before
        // dismissing.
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
