/*
 * Hosts a login web page in a WebView under a title bar inflated from a bundled component XML,
 * with the stored OPENID appended to the URL from the arguments. AuthWebViewClient keeps
 * navigation inside the WebView and records each page URL as it starts loading. AuthChromeClient
 * drives the progress dialog. When the page calls onAuthResult, the result is used only if the
 * current page's host matches the host of the auth URL. A return code of "0000" opens the root
 * template of the app named by the arguments, and any other outcome shows an error toast and
 * finishes the activity. On destroy, session cookies and the WebView cache and history are
 * cleared.
 */
package com.telvanex.framework.component.widget;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.Template;

import org.json.JSONObject;

/**
 * @ClassName: AuthFragment
 * @Description: 客户化授权登录面板
 */
public class AuthFragment extends WeWidget {
    private String appId;
    private String url;
    private WebView webView;
    private static final String TAG = AuthFragment.class.getSimpleName();
    private WebViewClient webViewClient = new AuthWebViewClient(this);
    /**
     * Written by AuthWebViewClient.onPageStarted on the UI thread and read by onAuthResult on the
     * JavaScript bridge thread. Making it volatile lets the bridge thread see the latest page URL.
     */
    volatile String currentPageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_function;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Both argument keys are expected: a null url throws at the indexOf check below, and appId
        // selects the app opened after a successful result.
        appId = getArguments().getString("__KEY__APPID__");
        url = getArguments().getString("key_url");
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Component titleCpn = MappParser.parseComponent(getResources().getXml(R.xml.default_auth_title));
        // The title bar is inflated under the portal app's id, not under the appId being
        // authorized.
        String mAppId = MappManager.getInstance(getActivity()).getPortalMapp().getAppId();
        Component widgetCpn = titleCpn.getChildCmp("widgetcustom");
        widgetCpn.setAppId(mAppId);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), widgetCpn, mAppId, rootView, null);
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Clearing the cache and history, together with LOAD_NO_CACHE below, makes each visit
        // fetch the login page fresh from the network.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        String loadUrl;
        // Example: "host/login" becomes "host/login?openid=X", while "host/login?a=1" becomes
        // "host/login?a=1&openid=X". The openId is inserted exactly as stored.
        if (url.indexOf("?") != -1) {
            loadUrl = String.format("%s&openid=%s", url, openId);
        } else {
            loadUrl = String.format("%s?openid=%s", url, openId);
        }
        webView.loadUrl(loadUrl);
        // Page scripts reach onAuthResult through the JavaScript object named "telvanex".
        webView.addJavascriptInterface(this, "telvanex");
        // The chrome client shows and closes the progress dialog as this page loads.
        webView.setWebChromeClient(new AuthChromeClient(this));
        rootView.addView(webView);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.container);
        mContainer.addView(rootView);
    }

    /**
     * Compares only hosts, case-insensitively, ignoring scheme, port and path. It returns false
     * before any page has started loading, when url is missing, or when the page URL has no host.
     */
    private boolean isOnAuthHost() {
        String pageUrl = currentPageUrl;
        if (pageUrl == null || url == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String authHost = Uri.parse(url).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(authHost);
    }

    @JavascriptInterface
    public void onAuthResult(String result) {
        // Navigation is followed inside this WebView, so a page reached off the auth host could
        // also call this bridge method. Such calls are dropped here without a toast or finish.
        if (!isOnAuthHost()) {
            LogHelper.i(TAG, "auth result ignored from page outside the auth host.");
            return;
        }
        try {
            // Malformed JSON throws here and falls to the catch, which shows the auth error and
            // finishes the activity.
            JSONObject obj = new JSONObject(result);
            // optString returns "" when the key is absent, so a missing code takes the failure
            // branch.
            String returnCode = obj.optString("returncode");
            if (returnCode.equals("0000")) {
                // A null root means the configuration of the app named by appId did not load.
                Function funRoot = MappManager.getInstance(getActivity()).getAppRoot(appId);
                if (funRoot == null) {
                    LogHelper.i(TAG, "loading app configuration failed.");
                    ((BaseActivity) getActivity()).toast(getString(R.string._txt_start_mapp_error));
                    getActivity().finish();
                } else {
                    Template template = funRoot.getTemplate();
                    if (template == null) {
                        LogHelper.i(TAG, "the function id:" + funRoot.getFunctionid() + " has no template.");
                        getActivity().finish();
                    } else {
                        // The template is tagged with the app id and root function id before the
                        // activity shows it.
                        template.setAppId(appId);
                        template.setFunId(funRoot.getFunctionid());
                        ((BaseActivity) getActivity()).showWeTemplate(template);
                    }
                }
            } else {
                ((BaseActivity) getActivity()).toast(getString(R.string._txt_auth_error));
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((BaseActivity) getActivity()).toast(getString(R.string._txt_auth_error));
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // The CookieSyncManager instance must be created before getInstance is called. Session
        // cookies are then removed so login state is not carried into the next visit.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        super.onDestroy();
    }
}
