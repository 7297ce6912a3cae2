/*
 * Runs the login screen. It inflates a configured login body, loads saved accounts through a
 * cursor loader into mAccount, and fills the account and password fields from passed-in
 * parameters, the first saved account, or a dropdown pick. Password login passes check() and then
 * goes to the injected LoginPresenter. The QQ and Weibo buttons run their SDK authorization, fetch
 * the user profile and post it to the server's third-party login endpoint, whose success handler
 * stores the resulting LoginSettings and starts the XMPP login. The selected account
 * (mLoginSettings) and the server and prompt keys in SettingsManager are rewritten together
 * whenever the chosen account changes, and SDK results arrive only after onActivityResult forwards
 * them.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.telvanex.core.common.DES;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.keep.AccessTokenKeeper;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.R;
import com.telvanex.main.activity.LoginSettingActivity;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.injector.DaggerLoginComponent;
import com.telvanex.main.injector.LoginModule;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.WexinHelper;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.openapi.UsersAPI;
import com.telvanex.main.presenter.LoginPresenter;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the loader callback for the saved-account cursor, the item-click listener for the
 * account dropdown list, and the editor-action listener for the password field; each role is wired
 * up in initView or onActivityCreated.
 */
public class LoginWidget extends WeWidget implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private static final String TAG = LoginWidget.class.getSimpleName();
    /**
     * Obtained in initView and used to hide the soft keyboard before a login, when the dropdown
     * opens, and on any touch event.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Filled by inject() through the login Dagger component; login() calls it, so it must be
     * injected before the login button is usable.
     */
    @Inject
    LoginPresenter presenter;
    @Inject
    SQLiteManager mSQLiteManager;
    private TextView btnLogin;
    private WeIconfont btnDropDown;
    private EditText txtAcc, txtPwd;
    /**
     * Saved accounts whose login_from column is "1", rebuilt by onLoadFinished; it backs mAdapter,
     * the text watcher's exact-match lookup and the dropdown's empty check.
     */
    private List<LoginSettings> mAccount = new ArrayList<>();
    private SettingsManager mSettingsManager;
    private BaseActivity mActivity;
    private LoaderManager mLoaderManager;
    /**
     * The saved account whose values are currently in the fields, or null after the typed account
     * stops matching one; login() passes it to the presenter along with the typed text.
     */
    private LoginSettings mLoginSettings;
    /**
     * Popup content inflated once in initView and reused each time the account dropdown is shown.
     */
    private View layoutLoginAccount;
    private LayoutInflater mInflater;
    private PopupWindow popAccount;
    private Tencent mTencent;
    /**
     * Set from the QQ login result in initOpenidAndToken and later sent as the openid field when
     * updateUserInfo posts the profile.
     */
    private String openId;
    private UserInfo mInfo;
    /**
     * Shared by mTencent.login and Tencent.onActivityResultData. On success it shows the progress
     * dialog, stores the token on the SDK and then requests the profile; the dialog is later
     * closed by onHttpFinish or by the profile listener's error and cancel paths.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining), false);
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Adds nothing; view creation is left to the superclass.
     */
    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {
        return super.genView(inflater, container);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assumes the host activity is a BaseActivity; the cast throws otherwise.
        mActivity = (BaseActivity) getActivity();

        // Child components tagged "widgetcustom" are indexed by their id attribute after each gets
        // the app id. With duplicate ids the later one replaces the earlier one in the map. The
        // one keyed "login_body" is inflated into the container.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component component = components.get("login_body");
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), component, mAppId, ll, null);

        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSettingsManager = SettingsManager.getInstance(mActivity);
        mInflater = inflater;
        // Inflated with attachToRoot false so it is not added to the fragment's container; only
        // the PopupWindow hosts it.
        layoutLoginAccount = inflater.inflate(R.layout.layout_pop_account, container, false);
        ListView lvAccount = (ListView) layoutLoginAccount.findViewById(R.id.listView);
        lvAccount.setAdapter(mAdapter);
        lvAccount.setOnItemClickListener(this);

        // These views come from the inflated configuration, so they are found by ids that
        // Utils.generateId derives from names; onClick and onEditorAction compare against the same
        // calls, so the names must stay in step.
        btnLogin = (TextView) findViewById(Utils.generateId("login_button"));
        btnDropDown = (WeIconfont) findViewById(Utils.generateId("account_arrow"));

        txtAcc = (EditText) findViewById(Utils.generateId("account"));
        txtPwd = (EditText) findViewById(Utils.generateId("pwd"));

        // Registers through the superclass so that these clicks reach onClick below.
        setOnClickListener(btnLogin);
        setOnClickListener(btnDropDown);

        setOnClickListener(Utils.generateId("third_wexin"));
        setOnClickListener(Utils.generateId("third_QQ"));
        setOnClickListener(Utils.generateId("third_webo"));
        setOnClickListener(Utils.generateId("login_setting"));

        // Typing an account that exactly matches a saved one fills its password and settings; see
        // AccountTextWatcher.
        txtAcc.addTextChangedListener(new AccountTextWatcher());
        // Lets the keyboard action on the password field start the login (see onEditorAction).
        txtPwd.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped, so a quick double tap cannot start two logins or toggle the
        // popup twice.
        if (WeUtils.isDoubleClick()) return;
        if (v.getId() == Utils.generateId("login_button")) {
            login();
        } else if (v.getId() == Utils.generateId("account_arrow")) {
            showPopAccount();
        } else if (v.getId() == Utils.generateId("third_wexin")) {
            loginWexin(v.getContext());
        } else if (v.getId() == Utils.generateId("third_QQ")) {
            loginQQ();
        } else if (v.getId() == Utils.generateId("third_webo")) {
            loginWebo();
        } else if (v.getId() == Utils.generateId("login_setting")) {
            startActivity(new Intent(getActivity(), LoginSettingActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    /**
     * Shows a tip and stops when the Wexin app is not installed; otherwise WexinHelper.sendAuth
     * starts authorization, and its result is not handled in this class.
     */
    private void loginWexin(Context context) {
        if (!WexinHelper.isWXAppInstalled(context)) {
            ((BaseActivity) getActivity()).toast(getString(R.string.tip_wexin_login));
            return;
        }
        WexinHelper.sendAuth(context);
    }

    /**
     * Static, so the token is shared across instances; AuthListener.onComplete sets it and
     * weboInfo reads it, which means weboInfo must not run before a successful authorization.
     */
    private static Oauth2AccessToken accessToken;
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;

    /**
     * Needs the Weibo client package installed. It builds AuthInfo from the app key and redirect
     * URL and starts client SSO; the result returns through onActivityResult, then
     * mSsoHandler.authorizeCallBack, then AuthListener.
     */
    private void loginWebo() {
        if (!Utils.isAvilible(getActivity(), "com.sina.weibo")) {
            ((BaseActivity) getActivity()).toast(getString(R.string.tip_webo_login));
            return;
        }
        mAuthInfo = new AuthInfo(getActivity(), getString(R.string.weibo_appkey), REDIRECT_URL, null);
        // Kept in a field because onActivityResult must hand the returned result to this same
        // handler.
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        mSsoHandler.authorizeClientSso(new AuthListener());
    }

    /**
     * A new Tencent instance is created on each tap. When SSO login is unsupported it shows a tip;
     * otherwise it requests scope "all", and the result reaches loginListener through
     * onActivityResult.
     */
    private void loginQQ() {

        mTencent = Tencent.createInstance(getString(R.string.qq_appid), getActivity());
        if (!mTencent.isSupportSSOLogin(getActivity())) {
            ((BaseActivity) getActivity()).toast(getString(R.string.tip_tencentqq_login));
            return;
        }
        mTencent.login(getActivity(), "all", loginListener);

    }

    /**
     * Casts every completed response to JSONObject and hands it to doComplete, which subclasses
     * override. Errors and cancels do nothing here; the progress dialog is only opened inside
     * doComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Keeps the password field and the server and prompt preferences in step with the typed
     * account.
     */
    public class AccountTextWatcher implements TextWatcher {

        /**
         * Last text handled. The setText calls below fire onTextChanged again with the same
         * string, and this equality check returns early so the callback does not recurse.
         */
        private String crrentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (crrentText != null && crrentText.equals(s.toString()))
                return;
            crrentText = s.toString();
            if (!TextUtils.isEmpty(s)) {
                // Linear search for an exact match, where the first match wins. Example: saved
                // "abc"; typing "ab" finds none, so defaults are written and the password is
                // cleared; typing the final "c" matches index 0 and fills its password.
                int index = -1;
                int size = mAccount.size();
                for (int i = 0; i < size; i++) {
                    LoginSettings ls = mAccount.get(i);
                    if (s.toString().equals(ls.getLoginAccount())) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    LoginSettings ls = mAccount.get(index);
                    txtAcc.setText(ls.getLoginAccount());
                    txtPwd.setText(ls.getLoginPassword());
                    WeUtils.setTextSelection(txtPwd);
                    // Copies the matched account's server, voice, vibrator and first-login flags
                    // into settings, because the login and the success handler read these keys.
                    mSettingsManager.setValue("KEY_SERVER", ls.getServer());
                    mSettingsManager.setValue("KEY_VOICE_PROMPT", ls.isVoicePrompt());
                    mSettingsManager.setValue("KEY_VIBRATOR_PROMPT", ls.isVibratorPrompt());
                    mSettingsManager.setValue("KEY_FRIST_LOGIN", ls.isFristLoging());
                    mLoginSettings = ls;
                } else {
                    // The default server is written only while the fragment is attached; the other
                    // defaults are written either way.
                    if (isAdded())
                        mSettingsManager.setValue("KEY_SERVER", WeUtils.getDefaultServer());
                    mSettingsManager.setValue("KEY_VOICE_PROMPT", true);
                    mSettingsManager.setValue("KEY_VIBRATOR_PROMPT", true);
                    mSettingsManager.setValue("KEY_MSG_NOTICE_PROMPT", true);
                    mSettingsManager.setValue("KEY_MSG_DETAIL_PROMPT", true);
                    mSettingsManager.setValue("KEY_FRIST_LOGIN", true);
                    // Clearing the password means a password filled for one saved account never
                    // stays under a different typed account.
                    txtPwd.setText("");
                    mLoginSettings = null;
                }
            } else {
                // An empty account field restores the default server and prompt flags and clears
                // the password.
                if (isAdded())
                    mSettingsManager.setValue("KEY_SERVER", WeUtils.getDefaultServer());
                mSettingsManager.setValue("KEY_VOICE_PROMPT", true);
                mSettingsManager.setValue("KEY_VIBRATOR_PROMPT", true);
                mSettingsManager.setValue("KEY_FRIST_LOGIN", true);
                txtPwd.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Parses the token's uid as a long, so a non-numeric uid throws NumberFormatException; the
     * profile request result goes to mListener.
     */
    public void weboInfo() {
        UsersAPI mUsersAPI = new UsersAPI(getActivity(), getString(R.string.weibo_appkey), accessToken);
        long uid = Long.parseLong(accessToken.getUid());
        mUsersAPI.show(uid, mListener);
    }

    /**
     * Turns the Weibo profile JSON into the same DsParam shape the QQ path builds. optString
     * yields "" for missing keys, so absent profile fields are sent as empty strings. Both paths
     * post with logintype "02" through loginSNSfromQQ.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject instanceof JSONObject) {
                    DsParam param = new DsParam.Factory()
                            .add("appid", getActivity().getString(R.string.appid))//应用编码（分配）
                            .add("code", " ")//验证码
                            .add("eno", "100001")//企业用户编码
                            .add("openid", jsonObject.optString("idstr"))
                            .add("nickname", jsonObject.optString("screen_name"))//昵称
                            .add("gender", jsonObject.optString("gender"))//性别
                            .add("province", jsonObject.optString("province"))//省份
                            .add("city", jsonObject.optString("city"))//城市
                            .add("figureurl_2", jsonObject.optString("profile_image_url"))//头像
                            .add("portalversion", "")//门户版本
                            .add("datascope", "all")
                            .add("logintype", "02")
                            .create();
                    // Weibo profiles use the same third-party endpoint as QQ.
                    loginSNSfromQQ(param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // A failed profile request is only logged.
            LogUtil.e(TAG, e.getMessage());
        }
    };

    /**
     * Receives the Weibo SSO result forwarded by onActivityResult.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining), false);
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session saves the token and fetches the profile; any other result shows a
            // failure toast instead.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(getActivity(), accessToken);
                weboInfo();

            } else {
                // The returned code is appended when present. Example: code "x1" gives the base
                // message followed by a line "Obtained the code: x1".
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                MainService.toast(message);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getActivity(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads access_token, expires_in and openid and applies them to the SDK only when all three
     * are non-empty. openId is assigned before that check, so it keeps the returned value even
     * when the token is empty. A missing key makes getString throw, and the exception is caught
     * and ignored here.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only with a valid Tencent session. It fetches the QQ profile with the session's token
     * and maps it to DsParam, sending figureurl_qq_2 as figureurl_2 and the stored openId as
     * openid.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    LogHelper.d(TAG, "=update UserInfo success=");
                    // A response that is not a JSONObject posts nothing.
                    if (response instanceof JSONObject) {
                        DsParam param = new DsParam.Factory()
                                .add("appid", getActivity().getString(R.string.appid))//应用编码（分配）
                                .add("eno", "100001")//企业用户编码
                                .add("portalversion", "")//门户版本
                                .add("province", ((JSONObject) response).optString("province"))//省份
                                .add("openid", openId)
                                .add("code", "examplebrand")//验证码
                                .add("city", ((JSONObject) response).optString("city"))//城市
                                .add("figureurl_2", ((JSONObject) response).optString("figureurl_qq_2"))//头像

                                .add("datascope", "all")
                                .add("nickname", ((JSONObject) response).optString("nickname"))//昵称
                                .add("logintype", "02")
                                .add("gender", ((JSONObject) response).optString("gender"))//性别

                                .create();
                        loginSNSfromQQ(param);
                    }
                }

                // Error and cancel close the progress dialog that loginListener opened, since no
                // HTTP request will follow to close it.
                @Override
                public void onError(UiError e) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    LogHelper.d(TAG, "=update UserInfo failed=");
                }

                @Override
                public void onCancel() {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    LogHelper.d(TAG, "=cancel update UserInfo=");
                }
            };
            mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * Shared by the QQ and Weibo paths: it posts the profile to the third-party login endpoint and
     * finishes the session setup on success.
     */
    private void loginSNSfromQQ(DsParam params) {
        RestClientHelper.post(params, "/api/http/thirdparty/tencentlogin", new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpFailure(final JSONObject response) {
                LogHelper.d(TAG, "loginSns fail " + ((response != null) ? response.toString() : "-----"));
                // The toast is skipped once the fragment has no activity.
                if (getActivity() != null) {
                    MainService.toast(getActivity().getString(R.string.txt_login_error), Gravity.BOTTOM);
                }
            }

            // Builds LoginSettings from the response, then overrides the account, password and des
            // with response fields and copies the server and prompt options from the current
            // settings.
            @Override
            public void onHttpSuccess(final JSONObject response) {
                Log.e("TAG", "成功：");
                final SettingsManager mSettingsManager = SettingsManager.getInstance(getActivity());
                final LoginSettings ls = new LoginSettings(response);
                final SQLiteManager sqLiteManager = SQLiteManager.getInstance(getActivity());
                AppManager.setLoginSettings(ls);
                ls.setLoginAccount(response.optString("login_account"));
                ls.setLoginPassword(response.optString("des"));
                ls.setDes(response.optJSONObject("info").optString("t_code"));
                ls.setServer(mSettingsManager.getString("KEY_SERVER"));
                ls.setVoicePrompt(mSettingsManager.getBoolean("KEY_VOICE_PROMPT"));
                ls.setVibratorPrompt(mSettingsManager.getBoolean("KEY_VIBRATOR_PROMPT"));
                ls.setMsgNoticePrompt(mSettingsManager.getBoolean("KEY_MSG_NOTICE_PROMPT"));
                ls.setMsgDetailPrompt(mSettingsManager.getBoolean("KEY_MSG_DETAIL_PROMPT"));
                ls.setIsFaFaLogin(false);
                // The password is stored in settings as hex of its DES encryption, with the
                // account stored beside it in plain form.
                String encode = DES.toHexString(DES.encrypt(ls.getLoginPassword(), DES.getKey()));
                mSettingsManager.setValue("KEY_ACCOUNT", ls.getLoginAccount());
                mSettingsManager.setValue("KEY_PASSWORD", encode);
                // Order matters here: settings are stored, changeDB runs for this jid, AppManager
                // is updated, and only then is saveLoginSettings called, whose callback completes
                // the login.
                WeUtils.changeDB(ls.getJid(), sqLiteManager);
                AppManager.setLoginSettings(ls);
                AppManager.getInstance(getActivity());
                LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
                    @Override
                    public void onSaved() {
                        try {
                            // Runs after the settings are saved. It registers constants, marks the
                            // user logged in and records the member level, expiry time and expired
                            // flag from the response.
                            WeUtils.registerConst(getActivity(), ls);
                            mSettingsManager.setValue("KEY_ISLOGIN", true);
                            ConstManager.getInstance(getActivity()).addConst("MEMBER_GRADE", response.optString("level_name"));
                            ConstManager.getInstance(getActivity()).addConst("MEMBER_TIME", response.optString("expiration"));
                            ConstManager.getInstance(getActivity()).addConst("MEMBER_EXPIRED", response.optString("expired"));
                            BaseActivity activity = (BaseActivity) getActivity();
                            IWeCoreService service = MainService.getService();
                            // XMPP login runs only with an activity, a running service and no
                            // existing XMPP connection. The IM password is des when present, else
                            // the login password; for example an empty des uses the login
                            // password.
                            if (activity != null && service != null && !service.isXmppConnected()) {
                                String imPwd = WeUtils.isEmptyOrNull(ls.getDes()) ? ls.getLoginPassword() : ls.getDes();
                                service.loginXmpp(ls.getJid(), imPwd, ls.getImServerHost(), ls.getImServerPort());
                                // A re-login returns RESULT_OK to the caller and finishes;
                                // otherwise the app restarts. Neither happens when XMPP is already
                                // connected.
                                if (activity.isReLogin()) {
                                    activity.setResult(activity.RESULT_OK);
                                    activity.finish();
                                } else {
                                    WeUtils.restartApp(getActivity(), false);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the completion steps becomes a login-error toast.
                            MainService.toast(getActivity().getString(R.string.txt_login_error), Gravity.BOTTOM);
                        }
                    }
                });
            }

            @Override
            public void onHttpFinish() {
                // Closes the progress dialog opened by the QQ or Weibo completion handler.
                closeProgressDialog();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a parent fragment. An "act" argument pre-fills the account and password and
        // clicks login at once; otherwise saved accounts are loaded with loader id 100.
        Bundle bundle = getParentFragment().getArguments();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("act"))) {
            txtAcc.setText(bundle.getString("act"));
            txtPwd.setText(bundle.getString("pwd"));
            btnLogin.performClick();
        } else {
            // Kept so that onLoadFinished can destroy loader 100 after the first load.
            mLoaderManager = getLoaderManager();
            mLoaderManager.initLoader(100, null, this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent SDK login request codes
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // Weibo's SSO callback only receives successful results, and only after loginWebo has
        // created the handler.
        if (resultCode == Activity.RESULT_OK && mSsoHandler != null) {
            Log.i("新浪微博登陆返回", "返回");
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing happens unless check() passes. It hides the keyboard and disables the button before
     * handing the typed text and mLoginSettings to the presenter; the button is re-enabled only
     * outside this class.
     */
    private void login() {
        if (check()) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(txtAcc.getWindowToken(), 0);
            }
            setEnabled(btnLogin, false);
            String loginAccount = txtAcc.getText().toString();
            String pwd = txtPwd.getText().toString();
            presenter.login(loginAccount, pwd, mLoginSettings, btnLogin);

        }
    }

    /**
     * Checks in order: network, account, then password. The first failure focuses its field where
     * relevant, shows a toast and returns false.
     */
    private boolean check() {
        if (!Utils.hasNetwork(getActivity())) {
            MainService.toast(R.string.txt_current_no_network);
            return false;
        }
        String user = txtAcc.getText().toString();
        if (WeUtils.isEmptyOrNull(user)) {
            txtAcc.requestFocus();
            MainService.toast(getString(R.string.txt_input_login_account), Gravity.BOTTOM);
            return false;
        }
        if (TextUtils.isEmpty(txtPwd.getText())) {
            txtPwd.requestFocus();
            MainService.toast(getString(R.string.txt_input_login_pwd), Gravity.BOTTOM);
            return false;
        }
        return true;
    }

    /**
     * Rows over mAccount with ViewHolder recycling; each row has a delete icon.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mAccount.size();
        }

        @Override
        public LoginSettings getItem(int position) {
            return mAccount.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_pop_account_item, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LoginSettings ls = getItem(position);
            holder.textView.setText(ls.getLoginAccount());
            // The row's LoginSettings is stored as the icon's tag on every bind, so a recycled row
            // deletes the account it now shows.
            holder.imageView.setTag(ls);
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for confirmation. On confirm it removes the account from the list and
                    // refreshes; if the deleted account was in the field, it switches to the first
                    // remaining one or clears the fields and closes the popup. The stored settings
                    // are then deleted by jid.
                    final DialogSure dialog = new DialogSure(mActivity);
                    final LoginSettings ls = (LoginSettings) v.getTag();
                    dialog.setTipMsg(String.format(getString(R.string.tip_delete_account), ls.getLoginAccount()));
                    dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                        }
                    });
                    dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                            mAccount.remove(ls);
                            mAdapter.notifyDataSetChanged();
                            if (txtAcc.getText().toString().equals(ls.getLoginAccount())) {
                                // Example: accounts [a, b] with "a" typed; deleting a leaves [b],
                                // and the fields take b's account and password. Setting txtAcc
                                // also fires the text watcher.
                                if (mAdapter.getCount() > 0) {
                                    LoginSettings item = (LoginSettings) mAdapter.getItem(0);
                                    txtAcc.setText(item.getLoginAccount());
                                    txtPwd.setText(item.getLoginPassword());
                                    mLoginSettings = item;
                                } else {
                                    txtAcc.setText("");
                                    txtPwd.setText("");
                                    txtAcc.requestFocus();
                                    mLoginSettings = null;
                                    closePopAccount();
                                }
                            }
                            LoginHelper.deleteLoginSettings(ls.getJid());
                        }
                    });
                }
            });
            return convertView;
        }

    };

    /**
     * Holds a row's views so that getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }


    /**
     * Toggles the dropdown: an open popup closes; otherwise, with at least one saved account, it
     * hides the keyboard, swaps the arrow glyph, and creates the popup on first use or shows it
     * again. With no saved accounts nothing happens.
     */
    private void showPopAccount() {
        if (popAccount != null && popAccount.isShowing()) {
            closePopAccount();
        } else if (mAccount.size() > 0) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(txtAcc.getWindowToken(), 0);
            }
            btnDropDown.setValue("&#xe60b;");
            if (popAccount == null) {
                initPopAccount();
            } else {
                popAccount.showAsDropDown(txtAcc, 0, 0);
            }
        }
    }

    /**
     * Full-width, content-height popup anchored under the account field, with a transparent
     * background drawable and focus enabled. The dismiss listener restores the arrow glyph however
     * the popup closes.
     */
    private void initPopAccount() {
        popAccount = new PopupWindow(layoutLoginAccount, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popAccount.setContentView(layoutLoginAccount);
        popAccount.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        layoutLoginAccount.setFocusableInTouchMode(true);
        popAccount.setFocusable(true);
        popAccount.showAsDropDown(txtAcc, 0, 0);
        popAccount.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                btnDropDown.setValue("&#xe60c;");
            }
        });
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void closePopAccount() {
        if (popAccount != null && popAccount.isShowing()) {
            popAccount.dismiss();
        }
    }

    /**
     * Queries the account provider with its projection; the only loader id started here is 100.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(mActivity);
        loader.setUri(AccountProvider.CONTENT_URI_ACCOUNT);
        loader.setProjection(AccountProvider.getAccountProjections());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The list is rebuilt from scratch on each load.
        mAccount.clear();
        if (data.moveToFirst()) {
            do {
                try {
                    // Each row's account_data JSON seeds LoginSettings, and the columns then
                    // override it. A row with invalid JSON is skipped.
                    JSONObject jo = new JSONObject(data.getString(data.getColumnIndex("account_data")));
                    LoginSettings ls = new LoginSettings(jo);
                    ls.setLoginAccount(data.getString(data.getColumnIndex("login_account")));
                    ls.setLoginPassword(data.getString(data.getColumnIndex("login_password")));
                    ls.setServer(data.getString(data.getColumnIndex("server")));
                    String voicePrompt = data.getString(data.getColumnIndex("voice_prompt"));
                    // Prompt flags are false only for "0", so null or any other value counts as
                    // true; login_from and frist_login are true only for "1". Example: a null
                    // voice_prompt gives true, and a null frist_login gives false.
                    ls.setVoicePrompt(!"0".equals(voicePrompt));
                    String vibratorPrompt = data.getString(data.getColumnIndex("vibrator_prompt"));
                    ls.setVibratorPrompt(!"0".equals(vibratorPrompt));
                    String msgNoticePrompt = data.getString(data.getColumnIndex("msg_notice_prompt"));
                    ls.setMsgNoticePrompt(!"0".equals(msgNoticePrompt));
                    String msgDetailPrompt = data.getString(data.getColumnIndex("msg_detail_prompt"));
                    ls.setMsgDetailPrompt(!"0".equals(msgDetailPrompt));
                    ls.setIsFaFaLogin("1".equals(data.getString(data.getColumnIndex("login_from"))));
                    ls.setFristLoging("1".equals((data.getString(data.getColumnIndex("frist_login")))));
                    ls.setRosterCache(data.getString(data.getColumnIndex("rostercache")));

                    String portalId = data.getString(data.getColumnIndex("portal_id"));
                    String portalVersion = data.getString(data.getColumnIndex("portal_version"));
                    String portalXml = data.getString(data.getColumnIndex("portal_xml"));
                    // Portal fields overwrite the JSON values only when the column is non-empty.
                    if (!WeUtils.isEmptyOrNull(portalId)) {
                        ls.setPortalId(portalId);
                    }
                    if (!WeUtils.isEmptyOrNull(portalVersion)) {
                        ls.setPortalConfigVersion(portalVersion);
                    }
                    if (!WeUtils.isEmptyOrNull(portalXml)) {
                        ls.setPortalConfigXml(portalXml);
                    }

                    // Only accounts whose login_from is "1" reach the dropdown.
                    if (ls.isFaFaLogin()) {
                        mAccount.add(ls);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (data.moveToNext());
        }
        // Destroying the loader after one load means later provider changes do not call
        // onLoadFinished again and overwrite what the user typed.
        mLoaderManager.destroyLoader(100);
        MappManager instance = MappManager.getInstance(getActivity());
        // Parameters stored for this app and function decide the fill. Account and password both
        // present log in at once; otherwise the first saved account and its settings are used;
        // with neither, the fields are cleared. A null bundle leaves the fields untouched.
        Bundle bundle = instance.getParam(MappUtils.unionId(mAppId, mFunId));
        if (bundle != null) {
            String account = bundle.getString("account");
            String password = bundle.getString("password");
            if (!WeUtils.isEmptyOrNull(account) && !WeUtils.isEmptyOrNull(password)) {
                txtAcc.setText(account);
                txtPwd.setText(password);
                txtAcc.setSelection(txtAcc.getText().length());
                btnLogin.performClick();
            } else if (mAccount.size() > 0) {
                LoginSettings ls = mAccount.get(0);
                txtAcc.setText(ls.getLoginAccount());
                txtPwd.setText(ls.getLoginPassword());
                WeUtils.setTextSelection(txtAcc);
                mSettingsManager.setValue("KEY_SERVER", ls.getServer());
                mSettingsManager.setValue("KEY_VOICE_PROMPT", ls.isVoicePrompt());
                mSettingsManager.setValue("KEY_VIBRATOR_PROMPT", ls.isVibratorPrompt());
                mSettingsManager.setValue("KEY_MSG_NOTICE_PROMPT", ls.isMsgNoticePrompt());
                mSettingsManager.setValue("KEY_MSG_DETAIL_PROMPT", ls.isMsgDetailPrompt());
                mSettingsManager.setValue("KEY_FRIST_LOGIN", ls.isFristLoging());
                mLoginSettings = ls;
            } else {
                txtAcc.setText("");
                txtPwd.setText("");
                mLoginSettings = null;
            }
        }
        // Refreshes the dropdown rows whichever branch ran.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Fills the fields and writes the chosen account's server and prompt settings, then closes the
     * popup. The setText also fires the text watcher, which finds the same account.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LoginSettings ls = (LoginSettings) parent.getAdapter().getItem(position);
        txtAcc.setText(ls.getLoginAccount());
        txtPwd.setText(ls.getLoginPassword());
        WeUtils.setTextSelection(txtAcc);
        mSettingsManager.setValue("KEY_SERVER", ls.getServer());
        mSettingsManager.setValue("KEY_VOICE_PROMPT", ls.isVoicePrompt());
        mSettingsManager.setValue("KEY_VIBRATOR_PROMPT", ls.isVibratorPrompt());
        mSettingsManager.setValue("KEY_MSG_NOTICE_PROMPT", ls.isMsgNoticePrompt());
        mSettingsManager.setValue("KEY_MSG_DETAIL_PROMPT", ls.isMsgDetailPrompt());
        mSettingsManager.setValue("KEY_FRIST_LOGIN", ls.isFristLoging());
        mLoginSettings = ls;
        closePopAccount();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the password field clicks login when the button is enabled.
        // Returning true consumes the action in every case.
        if (v.getId() == Utils.generateId("pwd") && btnLogin.isEnabled()) {
            btnLogin.performClick();
        }
        return true;
    }

    /**
     * Back exits the application instead of popping this screen; returning true marks the event
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        WeUtils.exitApplication(mActivity, true);
        return true;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

        // Any touch on the widget hides the keyboard.
        inputMethodManager.hideSoftInputFromWindow(txtAcc.getWindowToken(), 0);
    }

    @Override
    protected void inject(View view) {
        // Builds the login component from the app's base component plus activity and login
        // modules, then injects presenter and mSQLiteManager.
        DaggerLoginComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityModule(new ActivityModule(getActivity()))
                .loginModule(new LoginModule()).build().inject(this);
    }
}
