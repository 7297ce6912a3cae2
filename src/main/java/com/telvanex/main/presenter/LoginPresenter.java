/*
 * Runs the account login against the server and then signs in to the chat service. `login` packs
 * the credentials, device details and any cached portal data into a `DsParam` request and hands it
 * to the `HttpLoginInteractor`. The interactor reports back through `httpCallback`, which the
 * constructor registers. On success, `loginIM` runs on the main thread: it writes the JSON
 * response into `LoginSettings`, `ConstManager` and `SettingsManager`, then starts the XMPP login
 * and loads contacts, groups and roles. The fields `account`, `password`, `btnLogin` and
 * `mLoginSettings` are set by `login` and read by the callback, so `login` must run before any
 * callback arrives.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.telvanex.core.common.DES;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.domain.login.HttpLoginInteractor;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import javax.inject.Inject;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class LoginPresenter extends Presenter<MvpView> {

    HttpLoginInteractor interactor;
    BaseActivity activity;
    @Inject SQLiteManager mSQLiteManager;
    @Inject SettingsManager mSettingsManager;
    @Inject MainThread mainThread;
    /**
     * Set by `login` and re-enabled by both the failure and success paths; it stays null until
     * `login` has been called.
     */
    TextView btnLogin;
    /**
     * Credentials from the latest `login` call; `onSuccess` passes them to `loginIM`, which stores
     * them.
     */
    String account, password;
    /**
     * Settings from an earlier session, or null. `login` reads it to decide whether to send cached
     * portal data, and `loginIM` refreshes it or replaces it with one built from the response.
     */
    LoginSettings mLoginSettings;

    @Inject
    public LoginPresenter(HttpLoginInteractor interactor, Activity activity) {
        this.interactor = interactor;
        this.activity = (BaseActivity) activity;

        // `httpCallback` is a field initializer, so it is already assigned by the time this
        // constructor body runs.
        this.interactor.setCallback(httpCallback);
    }

    HttpLoginInteractor.Callback httpCallback = new HttpLoginInteractor.Callback() {
        @Override
        public void onStart() {
            // No dialog is shown once the activity is finishing.
            if(!activity.isFinishing()) {
                activity.showProgressDialog(activity.getString(R.string.txt_logining), false);
            }
        }

        // Chooses the toast text in order: the server's own message, then the
        // `txt_account_or_pwd_error` string for return code "0002", then a generic login error. A
        // null result also gets the generic error.
        @Override
        public void onFailure(final DsResult dsResult) {
            if(dsResult != null) {
                String msg = dsResult.getMsg();
                if(!TextUtils.isEmpty(msg)) {
                    MainService.toast(msg, Gravity.BOTTOM);
                } else {
                    if("0002".equals(dsResult.getReturnCode())) {
                        MainService.toast(activity.getString(R.string.txt_account_or_pwd_error), Gravity.BOTTOM);
                    } else {
                        MainService.toast(activity.getString(R.string.txt_login_error), Gravity.BOTTOM);
                    }
                }
            } else {
                MainService.toast(activity.getString(R.string.txt_login_error), Gravity.BOTTOM);
            }
            // The button is a view, so re-enabling it is posted to the main thread.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    btnLogin.setEnabled(true);
                }
            });
            closeProgressDialog();
        }

        @Override
        public void onSuccess(final DsResult dsResult) {
            // The whole success path, including `loginIM`, runs as one task on the main thread.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // An exception from `loginIM`, such as `getString` on a missing key, shows the
                    // account-or-password message, closes the dialog and re-enables the button,
                    // then returns early, so the broadcast is not sent.
                    try {
                        loginIM(dsResult.getJSON(), account, password);
                    } catch (Exception e) {
                        MainService.toast(activity.getString(R.string.txt_account_or_pwd_error), Gravity.BOTTOM);
                        activity.closeProgressDialog();
                        e.printStackTrace();
                        btnLogin.setEnabled(true);
                        return;
                    }
                    btnLogin.setEnabled(true);
                    // In re-login mode the activity hands `RESULT_OK` back to its caller and
                    // closes.
                    if(activity.isReLogin()) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    // Sent after every `loginIM` that completes, whether or not the activity
                    // finished above.
                    activity.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_LOGIN_SUCCESS"));
                }
            });
        }
    };

    /**
     * Skips closing the dialog on an activity that is already finishing.
     */
    private void closeProgressDialog() {
        if(!activity.isFinishing()) {
            activity.closeProgressDialog();
        }
    }

    /**
     * Stores the arguments in fields for the callbacks, then sends the request. It returns at
     * once, and the outcome arrives through `httpCallback`.
     */
    public void login(String account, String pwd, LoginSettings old, TextView btnLogin) {
        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.btnLogin = btnLogin;
        this.account = account;
        this.password = pwd;
        this.mLoginSettings = old;
        DsParam.Factory builder = new DsParam.Factory();
        // Each `add` sets one named request field; `clientdatetime` is the current epoch
        // milliseconds written as decimal text.
        builder.add("login_account", account)
                .add("password", pwd)
                .add("comefrom", "01")
                .add("datascope", "all")
                .add("clientdatetime", String.valueOf(System.currentTimeMillis()))
                .add("ipaddress", WeUtils.getLocalIpAddress())
                .add("deviceid", telMgr.getDeviceId())
                .add("devicemodel", Build.MODEL)
                .add("appid", ConstManager.getInstance(activity).getConst("APPID"));
        // Cached portal data is sent only when the old settings exist, their roster cache is "1"
        // and their portal config XML is not empty. Example: old settings with roster cache "0"
        // send an empty `portalid` and `portalversion` with `rostercache` "0".
        if(this.mLoginSettings != null && "1".equals(this.mLoginSettings.getRosterCache()) && !WeUtils.isEmptyOrNull(this.mLoginSettings.getPortalConfigXml())) {
            builder.add("portalid", this.mLoginSettings.getPortalId())
                    .add("portalversion", this.mLoginSettings.getPortalConfigVersion())
                    .add("rostercache", "1");
        } else {
            builder.add("portalid", "")
                   .add("portalversion", "")
                   .add("rostercache", "0");
        }
        interactor.execute(builder);
    }

    /**
     * `getString` and `getJSONObject` throw `JSONException` when `jid`, `des`, `openid`,
     * `ldap_uid`, `imserver`, `imupdateserver` or `info` is missing, while `optString` keys fall
     * back to an empty string. Values written before a throw stay written.
     */
    private void loginIM(JSONObject jsObj, String account, String pwd) throws Exception {
        // Reusing the earlier settings object keeps values that the response does not carry;
        // otherwise a new one is built from the response.
        if(this.mLoginSettings != null) {
            this.mLoginSettings.refreshData(jsObj);
        } else {
            this.mLoginSettings = new LoginSettings(jsObj);
        }

        String jid = jsObj.getString("jid");
        String des = jsObj.getString("des");
        ConstManager.getInstance(activity).addConst("MEMBER_GRADE", jsObj.optString("level_name"));
        ConstManager.getInstance(activity).addConst("MEMBER_TIME", jsObj.optString("expiration"));
        ConstManager.getInstance(activity).addConst("MEMBER_EXPIRED", jsObj.optString("expired"));
        mSettingsManager.setValue("KEY_OPENID", jsObj.getString("openid"));
        mSettingsManager.setValue("KEY_LDAP_UID", jsObj.getString("ldap_uid"));
        // Keeps only the user part of the jid, e.g. "user1" from "user1@host/res".
        mSettingsManager.setValue("KEY_USER", StringUtils.parseName(jid));
        mSettingsManager.setValue("KEY_DES", des);

        mSettingsManager.setValue("KEY_IMSERVER", jsObj.getString("imserver"));
        mSettingsManager.setValue("KEY_IMUPDATESERVER", jsObj.getString("imupdateserver"));
        mSettingsManager.setValue("KEY_USERTYPE", jsObj.optString("user_type"));
        mSettingsManager.setValue("KEY_USERSTATUS", jsObj.getJSONObject("info").optString("status"));
        mSettingsManager.setValue("KEY_NEEDAUTH", jsObj.getJSONObject("info").optString("needauth"));

        // Selects the database by the jid held in `mLoginSettings`, ahead of the data loads at the
        // end.
        WeUtils.changeDB(this.mLoginSettings.getJid(), mSQLiteManager);

        // `AppManager` receives the settings before its instance is fetched.
        AppManager.setLoginSettings(this.mLoginSettings);
        AppManager.getInstance(activity);

        this.mLoginSettings.setLoginAccount(account);
        this.mLoginSettings.setLoginPassword(pwd);
        this.mLoginSettings.setServer(mSettingsManager.getString("KEY_SERVER"));
        this.mLoginSettings.setVoicePrompt(mSettingsManager.getBoolean("KEY_VOICE_PROMPT"));
        this.mLoginSettings.setVibratorPrompt(mSettingsManager.getBoolean("KEY_VIBRATOR_PROMPT"));
        this.mLoginSettings.setMsgNoticePrompt(mSettingsManager.getBoolean("KEY_MSG_NOTICE_PROMPT"));
        this.mLoginSettings.setMsgDetailPrompt(mSettingsManager.getBoolean("KEY_MSG_DETAIL_PROMPT"));
        this.mLoginSettings.setFristLoging(mSettingsManager.getBoolean("KEY_FRIST_LOGIN"));
        this.mLoginSettings.setIsFaFaLogin(true);
        // `KEY_PASSWORD` receives the password DES-encrypted and written as a hex string.
        String mdes = DES.toHexString(DES.encrypt(mLoginSettings.getLoginPassword(), DES.getKey()));
        mSettingsManager.setValue("KEY_ACCOUNT", this.mLoginSettings.getLoginAccount());
        mSettingsManager.setValue("KEY_PASSWORD", mdes);
        WeUtils.registerConstwithSettingsmanager(activity, this.mLoginSettings, mSettingsManager);
        LoginHelper.saveLoginSettings(this.mLoginSettings, null);

        // `KEY_ISLOGIN` is set before the XMPP login. The XMPP login is skipped when there is no
        // service, but the loads below still run with whatever `getService` returns.
        mSettingsManager.setValue("KEY_ISLOGIN", true);
        IWeCoreService service = MainService.getService();
        if(service != null) {
            service.loginXmpp(jid, des, mLoginSettings.getImServerHost(), mLoginSettings.getImServerPort());
        }

        WeContactsManager contactsManager = WeContactsManager.getInstance(activity);
        // Each load calls `MainService.getService()` again rather than using `service`, so each
        // may receive null.
        contactsManager.loadFromServer(MainService.getService(), jid);

        contactsManager.reflashWeContactStatus(MainService.getService(), jid);
        ChatGroupManager.getInstance(activity).loadFromServer(MainService.getService());
        RoleManager.getInstance(activity).loadFromServer(MainService.getService());

    }
}
