/*
 * Carries out a third-party login through the Weixin SDK and OAuth endpoints. sendAuth asks the
 * installed client for an authorization code, and loginWexin then chains three asynchronous HTTP
 * calls, each one started from the success callback of the one before. The code is exchanged for
 * an access token and openid, those fetch the user's profile, and the profile plus the code are
 * posted to the app's own login interface. When that succeeds, the server response becomes the
 * app's LoginSettings and the credentials are stored. Once the settings are saved, the XMPP login,
 * the listener callback and either an activity finish or an app restart follow. A failed HTTP step
 * shows a login-error toast and calls onFailed on the listener, when one is given.
 */
package com.telvanex.main.manager;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.telvanex.core.common.DES;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.WexinManager;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import org.json.JSONObject;

public class WexinHelper {

    public static final String INTERFACE_WEXIN_LOGIN = "/api/http/thirdparty/weixinlogin";

    public static final String URL_GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token" ;
    public static final String URL_GET_USERINFO = "https://api.weixin.qq.com/sns/userinfo";

    public static final String TAG = WexinHelper.class.getSimpleName();

    public static boolean isWXAppInstalled(Context context) {
        WexinManager wexinManager = WexinManager.getInstance(context);

        return wexinManager.isWXAppInstalled();
    }

    public static IWXAPI getIwxapi(Context context){
        WexinManager wexinManager = WexinManager.getInstance(context);

        return wexinManager.getIwxapi();
    }

    /**
     * The snsapi_userinfo scope is what lets the later userinfo request succeed. This method only
     * sends the request; the code that comes back is what loginWexin takes as its input.
     */
    public static void sendAuth(Context context){
        WexinManager wexinManager = WexinManager.getInstance(context);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_to_fafa";
        wexinManager.getIwxapi().sendReq(req);
    }

    /**
     * Exchanges the authorization code for a token, using the app id and secret held in string
     * resources, and continues the chain on success. optString turns missing fields into empty
     * strings, so the chain still moves on to the profile request even when the token is absent.
     */
    public static void loginWexin(final Context context, final String code, final OnResponseListener responseListener) {
        DsParam dsParam = new DsParam.Factory()
                .add("appid", context.getString(R.string.weixin_appid))
                .add("secret", context.getString(R.string.weixin_appsecret))
                .add("code", code)
                .add("grant_type","authorization_code")
                .create();

        RestClientHelper.postwithUrl(dsParam, URL_GET_ACCESS_TOKEN, new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject responseLogin) {
                     String access_token = responseLogin.optString("access_token");
                     String openId = responseLogin.optString("openid");
                     // The code is passed along because the app's own login interface receives it
                     // together with the profile.
                     getUserInfo(context, access_token, openId, code, responseListener);
            }

            @Override
            public void onHttpFailure(JSONObject responseLogin) {
                MainService.toast(context.getString(R.string.txt_login_error), 80);
                if (responseListener != null) {
                    responseListener.onFailed();
                }
            }

            @Override
            public void onHttpFinish() {

            }
        });
    }

    /**
     * 获取用户信息
     */
    private static void getUserInfo(final Context context, String access_token, String openId , final String code, final OnResponseListener responseListener ){
        DsParam dsParam = new DsParam.Factory().add("access_token",access_token)
                                              .add("openid", openId).create();
        RestClientHelper.postwithUrl(dsParam, URL_GET_USERINFO, new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {

               // This appid comes from R.string.appid, not weixin_appid. eno and logintype "01"
               // are fixed values, and each profile field is copied with optString, so a missing
               // field becomes an empty string.
               DsParam sndDsParam = new DsParam.Factory().add("appid", context.getString(R.string.appid))
                                                         .add("code",code)
                                                         .add("eno","telvanex")
                        .add("openid",response.optString("openid"))
                        .add("nickname",response.optString("nickname"))
                        .add("sex",response.optString("sex"))
                        .add("province",response.optString("province"))
                        .add("city",response.optString("city"))
                        .add("headimgurl",response.optString("headimgurl"))
                        .add("unionid",response.optString("unionid"))
                        .add("logintype","01").create();
                 LogHelper.d(TAG, "getUserInfo sucess ");
                 loginSns(context, sndDsParam, responseListener);
            }

            @Override
            public void onHttpFailure(JSONObject result) {
                LogHelper.d(TAG, "getUserInfo fail JSONObject -- throwable is ");
                MainService.toast(context.getString(R.string.txt_login_error), 80);
                if (responseListener != null) {
                    responseListener.onFailed();
                }
            }

            @Override
            public void onHttpFinish() {

            }
        });
    }

    /**
     * Uses RestClientHelper.post with a relative interface path, while the two earlier calls use
     * postwithUrl with absolute URLs.
     */
    private static void loginSns(final Context context, DsParam dsParam, final OnResponseListener responseListener){
        RestClientHelper.post(dsParam, INTERFACE_WEXIN_LOGIN, new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(final JSONObject response) {
                final SettingsManager mSettingsManager = SettingsManager.getInstance(context);
                final LoginSettings ls = new LoginSettings(response);
                final SQLiteManager sqLiteManager = SQLiteManager.getInstance(context);

                // The same LoginSettings object is registered both here and again later, after its
                // fields are filled in and the database is switched.
                AppManager.setLoginSettings(ls);
                ls.setLoginAccount(response.optString("login_account"));
                // The password comes from the response's "des" field, and the des value comes from
                // "t_code" inside the "info" object.
                ls.setLoginPassword(response.optString("des"));
                ls.setDes(response.optJSONObject("info").optString("t_code"));
                ls.setServer(mSettingsManager.getString("KEY_SERVER"));
                ls.setVoicePrompt(mSettingsManager.getBoolean("KEY_VOICE_PROMPT"));
                ls.setVibratorPrompt(mSettingsManager.getBoolean("KEY_VIBRATOR_PROMPT"));
                ls.setMsgNoticePrompt(mSettingsManager.getBoolean("KEY_MSG_NOTICE_PROMPT"));
                ls.setMsgDetailPrompt(mSettingsManager.getBoolean("KEY_MSG_DETAIL_PROMPT"));
                ls.setIsFaFaLogin(false);
                // The password is DES-encrypted with DES.getKey() and hex-encoded before it is
                // stored under KEY_PASSWORD.
                String des = DES.toHexString(DES.encrypt(ls.getLoginPassword(), DES.getKey()));
                mSettingsManager.setValue("KEY_ACCOUNT", ls.getLoginAccount());
                mSettingsManager.setValue("KEY_PASSWORD", des);
                // Switches to this user's jid-specific database before the settings are saved, so
                // the save below writes into that database.
                WeUtils.changeDB(ls.getJid(), sqLiteManager);
                AppManager.setLoginSettings(ls);
                AppManager.getInstance(context);
                // Everything after this runs only once LoginHelper reports the save. Constants and
                // KEY_ISLOGIN are set before the XMPP login, the listener callback and the
                // restart.
                LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
                    @Override
                    public void onSaved() {
                        try {
                            WeUtils.registerConst(context, ls);
                            mSettingsManager.setValue("KEY_ISLOGIN", true);
                            ConstManager.getInstance(context).addConst("MEMBER_GRADE", response.optString("level_name"));
                            ConstManager.getInstance(context).addConst("MEMBER_TIME", response.optString("expiration"));
                            ConstManager.getInstance(context).addConst("MEMBER_EXPIRED", response.optString("expired"));

                            BaseActivity activity = WexinManager.getInstance(context).getActivity();
                            IWeCoreService service = MainService.getService();
                            // The XMPP login starts only if the helper holds an activity, the core
                            // service is available and it is not already connected. It uses the
                            // des value, or the login password when des is empty or null.
                            if (activity != null && service != null && !service.isXmppConnected()) {
                                String des = WeUtils.isEmptyOrNull(ls.getDes()) ? ls.getLoginPassword() : ls.getDes();
                                service.loginXmpp(ls.getJid(), des, ls.getImServerHost(), ls.getImServerPort());
                            }
                            if (responseListener != null) {
                                responseListener.onSuccess();
                            }
                            // A re-login activity gets RESULT_OK and finishes. Otherwise,
                            // including when no activity is registered, the whole app restarts.
                            if(activity != null && activity.isReLogin()){
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }else {
                                WeUtils.restartApp(context, false);
                            }
                        } catch (Exception ex) {
                            MainService.toast(context.getString(R.string.txt_account_or_pwd_error), 80);
                            if (responseListener != null) {
                                responseListener.onFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onHttpFailure(JSONObject result) {
                // Logs the failure body, or a placeholder when the body is null.
                LogHelper.d(TAG,"loginSns fail " + (result != null ? result.toString() : "-----"));
                MainService.toast(context.getString(R.string.txt_login_error), 80);
                if (responseListener != null) {
                    responseListener.onFailed();
                }
            }

            @Override
            public void onHttpFinish() {
            }
        });
    }


}
