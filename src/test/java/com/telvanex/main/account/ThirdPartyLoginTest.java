package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telvanex.core.common.DES;
import com.telvanex.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Job 4: signing in through QQ, Weibo and WeChat (their SDKs are stand-ins that are never
 * available here) and through the server's web sign-in page (SINAWEBO), whose script hands its
 * result to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private Device d;

    @Before
    public void setUp() throws Exception {
        d = new Device();
        d.launch();
    }

    @After
    public void tearDown() throws Exception {
        d.stop();
    }

    @Test
    public void appSignInsSayTheAppIsMissing() throws Exception {
        d.tapText("微信");
        d.awaitToast(d.app.getString(R.string.tip_wexin_login));
        d.host.run(900); // taps come more than 0.8 s apart: the app takes faster ones for double taps
        d.tapText("QQ");
        d.awaitToast(d.app.getString(R.string.tip_tencentqq_login));
        d.host.run(900);
        d.tapText("微博");
        d.awaitToast(d.app.getString(R.string.tip_webo_login));
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));
        assertTrue(d.view("login_button").isShown());
    }

    /** The page's result counts only from a page of the default server, and only when it says yes. */
    @Test
    public void webSignInTakesTheDefaultServersAnswer() throws Exception {
        d.tapText("统一认证登录");
        WebView web = (WebView) d.host.top().findViewById(R.id.webView);
        assertEquals(d.server.baseUrl(), shadowOf(web).getLastLoadedUrl());
        String des = DES.toHexString(DES.encrypt("alice123", DES.getKey()));
        String yes = "{\"returncode\":\"0000\",\"data\":{\"login_account\":\"alice@example.com\",\"des\":\"" + des + "\"}}";

        page(web, "http://sso.elsewhere.example/login", yes);
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));
        page(web, d.server.baseUrl() + "/sso", "{\"returncode\":\"0001\"}");
        d.awaitToast(d.app.getString(R.string.txt_login_error));
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));

        page(web, d.server.baseUrl() + "/sso", yes);
        d.awaitText("通讯录"); // the app starts again, signed in: the portal
        assertTrue(d.settings().getBoolean("KEY_ISLOGIN"));
        assertEquals("alice@example.com", d.settings().getString("KEY_ACCOUNT"));
    }

    private void page(WebView web, String url, String json) throws Exception {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Object bridge = shadowOf(web).getJavascriptInterface("telvanex");
        Method m = bridge.getClass().getMethod("onLoginAuthResult", String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
        d.host.run(300);
    }
}
