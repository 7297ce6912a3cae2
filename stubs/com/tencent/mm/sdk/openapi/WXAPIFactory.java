/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (the
 * com.tencent.mm.sdk packages are not served from Maven). No WeChat app or service is reachable
 * here: the handle it makes reports that WeChat is not installed and signs nobody in. A payment
 * request is never paid: WeChat's answer comes back to the app's wxapi.WXPayEntryActivity, as
 * WeChat starts it, with the payment not made (ERR_USER_CANCEL), and handleIntent hands that answer
 * to the activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ERR_STR = "_wxapi_baseresp_errstr";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                try {
                    Context app = context.getApplicationContext();
                    for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        if (a.name.endsWith(".wxapi.WXPayEntryActivity")) {
                            app.startActivity(new Intent().setClassName(app, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL).putExtra(ERR_STR, "WeChat is not available"));
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // no such package: nothing to answer to
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
