/*
 * Hosts a third-party login page in a WebView and turns the page's result into an app login.
 * initView loads the default server plus the "url" parameter and exposes a "telvanex" JavaScript
 * object. Its onLoginAuthResult reaches login only while the current page has the same scheme and
 * host as the default server. login parses that JSON, posts the account to /interface/logincheck,
 * stores the returned LoginSettings and a DES-encrypted password in SettingsManager, and restarts
 * the app once LoginHelper reports the save. The isLogining flag, shared with the WebChromeClient,
 * stops page progress from closing the login dialog.
 */
package com.telvanex.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvanex.core.common.DES;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import org.json.JSONObject;

public class ThirdLoginFragment extends WeWidget {
    public static final String TAG = ThirdLoginFragment.class.getSimpleName();

    private WebView webView;
    /**
     * Stays empty when no parameter bundle exists, and the WebView is then asked to load "".
     */
    private String url = "";
    /**
     * True from the start of login until it succeeds or fails; the WebChromeClient reads it to
     * leave the login dialog open.
     */
    private boolean isLogining;
    /**
     * Written in the WebViewClient callbacks and read inside onLoginAuthResult, which WebView
     * calls on another thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_third_login;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        webView = (WebView) findViewById(R.id.webView);
        MappManager mm = MappManager.getInstance(getActivity());
        Bundle param = mm.getParam(MappUtils.unionId(mAppId, mFunId));
        if (param != null) {
            String interfaceUrl = param.getString("url");
            // The path is appended straight to the server; for example, server S with url "/sso"
            // gives "S/sso", and a missing url gives just S.
            url = String.format("%s%s", WeUtils.getDefaultServer(), WeUtils.isEmptyOrNull(interfaceUrl) ? "" : interfaceUrl);
        }
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onLoginAuthResult(String json) {
                // The result is passed on only while the widget is attached and the page being
                // shown comes from the default server's scheme and host.
                if (isAdded() && isFromDefaultServer(currentPageUrl)) {
                    login(json);
                }
            }
        }, "telvanex");

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Network images stay blocked until onPageFinished turns blocking off, so images load only
        // after the page itself.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With caching off and all cookies removed, each visit starts with no stored session from
        // an earlier login.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        CookieManager.getInstance().removeAllCookie();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView, so the page URL keeps passing
                // through onPageStarted for the origin check.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on both start and finish, so after redirects the check uses the page
                // actually loading.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentPageUrl = url;
                super.onPageFinished(view, url);
                view.getSettings().setBlockNetworkImage(false);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the loading dialog is shown; at 100 it is closed, unless login has
                // replaced it with its own dialog in the same BaseActivity.
                if (newProgress >= 100) {
                    if (ThirdLoginFragment.this.isAdded() && !isLogining) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                } else {
                    if (ThirdLoginFragment.this.isAdded()) {
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_page_loading));
                    }
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Compares scheme and host case-insensitively; port and path are ignored, so another port on
     * the same host matches, while http against https does not. An empty page URL or server
     * returns false.
     */
    private static boolean isFromDefaultServer(String pageUrl) {
        String server = WeUtils.getDefaultServer();
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(server)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(server);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // Uses the app id from the arguments; the title is set only when the default header was
        // generated.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_sina_webo));
        }
    }

    private void login(String json) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining), false);
        isLogining = true;
        JSONObject obj = Utils.tryParse(json);
        if (obj != null) {
            // Only a returncode of "0000" goes on to the server check; any other code, or JSON
            // that fails to parse, ends in the generic login error.
            if ("0000".equals(obj.optString("returncode"))) {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                JSONObject data = obj.optJSONObject("data");
                final String loginAccount = data.optString("login_account");
                // The page's "des" value is sent as the password and later saved as the login
                // password.
                final String pwd = data.optString("des");
                // The request adds the current time in milliseconds, the local IP, the telephony
                // device id, the device model and the app's appid resource to fixed values for the
                // other fields.
                DsParam dsParam = new DsParam.Factory()
                        .add("login_account", loginAccount)
                        .add("password", pwd)
                        .add("comefrom", "01")
                        .add("datascope", "all")
                        .add("clientdatetime", String.valueOf(System.currentTimeMillis()))
                        .add("ipaddress", WeUtils.getLocalIpAddress())
                        .add("deviceid", tm.getDeviceId())
                        .add("devicemodel", android.os.Build.MODEL)
                        .add("appid", getActivity().getString(R.string.appid))
                        .add("portalid", "")
                        .add("portalversion", "")
                        .add("rostercache", "0")
                        .create();
                RestClientHelper.post(dsParam, "/interface/logincheck", new IHttpResponse() {
                    @Override
                    public void onHttpStart() {

                    }

                    @Override
                    public void onHttpSuccess(JSONObject data) {
                        // The settings are built from the response and registered with AppManager,
                        // then filled with the page's account and password and with the server and
                        // prompt flags already in SettingsManager.
                        final LoginSettings ls = new LoginSettings(data);
                        AppManager.setLoginSettings(ls);
                        ls.setLoginAccount(loginAccount);
                        ls.setLoginPassword(pwd);
                        final SettingsManager mSettingsManager = SettingsManager.getInstance(getActivity());
                        ls.setServer(mSettingsManager.getString("KEY_SERVER"));
                        ls.setVoicePrompt(mSettingsManager.getBoolean("KEY_VOICE_PROMPT"));
                        ls.setVibratorPrompt(mSettingsManager.getBoolean("KEY_VIBRATOR_PROMPT"));
                        ls.setMsgNoticePrompt(mSettingsManager.getBoolean("KEY_MSG_NOTICE_PROMPT"));
                        ls.setMsgDetailPrompt(mSettingsManager.getBoolean("KEY_MSG_DETAIL_PROMPT"));

                        ls.setIsFaFaLogin(false);
                        //缓存最近一次登陆过的用户信息
                        String encode = DES.toHexString(DES.encrypt(ls.getLoginPassword(), DES.getKey()));
                        mSettingsManager.setValue("KEY_ACCOUNT", ls.getLoginAccount());
                        mSettingsManager.setValue("KEY_PASSWORD", encode);
                        // Constant registration, the logged-in flag and the restart wait until
                        // LoginHelper confirms the settings were saved.
                        LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
                            @Override
                            public void onSaved() {
                                try {
                                    WeUtils.registerConst(getActivity(), ls);
                                    mSettingsManager.setValue("KEY_ISLOGIN", true);//已登陆
                                    if (isAdded()) {
                                        ((BaseActivity) getActivity()).closeProgressDialog();
                                    }
                                    isLogining = false;
                                    // isLogining is cleared first, then the app is restarted with
                                    // false as the second argument.
                                    WeUtils.restartApp(getActivity(), false);
                                } catch (Exception e) {
                                    if (isAdded()) {
                                        MainService.toast(getString(R.string.txt_login_error), 80);
                                        ((BaseActivity) getActivity()).closeProgressDialog();
                                        isLogining = false;
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onHttpFailure(JSONObject e) {
                        if (isAdded()) {
                            String msg = "";
                            // msg is assigned inside the condition. A non-empty server msg wins;
                            // otherwise returncode "0002" selects the account-or-password text,
                            // and a missing or different code gives the generic login error.
                            if (e == null || TextUtils.isEmpty(msg = e.optString("msg"))) {
                                if (e == null || TextUtils.isEmpty(e.optString("returncode"))) {
                                    msg = getString(R.string.txt_login_error);
                                } else {
                                    if (e.optString("returncode").equals("0002")) {
                                        msg = getString(R.string.txt_account_or_pwd_error);
                                    } else {
                                        msg = getString(R.string.txt_login_error);
                                    }
                                }
                            }
                            MainService.toast(msg, 80);
                            ((BaseActivity) getActivity()).closeProgressDialog();
                            // Cleared only when attached, like the toast and the dialog above.
                            isLogining = false;
                        }
                    }

                    @Override
                    public void onHttpFinish() {

                    }
                });
            } else {
                // The page reported a code other than "0000", so login ends with the generic
                // error.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    MainService.toast(getString(R.string.txt_login_error), 80);
                    isLogining = false;
                }
            }
        } else {
            // The JSON could not be parsed, which is handled the same way as a rejected code.
            if (isAdded()) {
                ((BaseActivity) getActivity()).closeProgressDialog();
                MainService.toast(getString(R.string.txt_login_error), 80);
                isLogining = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped and caches, history, form data and SSL choices are cleared. The
        // "telvanex" bridge is removed, then the WebView is detached from its parent and
        // destroyed.
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.removeJavascriptInterface("telvanex");
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }
}
