package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telvanex.main.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signing in through QQ, Weibo and WeChat (their SDKs are stand-ins that are never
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

    /**
     * The server's sign-in page (统一认证登录): the user signs in on its form and its script hands the
     * answer to the app; an answer counts only from a page of the default server, and only when it says yes.
     */
    @Test
    public void webSignInTakesTheDefaultServersAnswer() throws Exception {
        d.tapText("统一认证登录");
        WebView web = (WebView) d.host.top().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(d.server.baseUrl() + "/sso", url);
        assertTrue(browse(url, null).contains("<form method='post' action='/sso'>"));
        String yes = answer(browse(url, "account=alice%40example.com&password=alice123"));

        page(web, "http://sso.elsewhere.example/login", yes);
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));
        page(web, url, answer(browse(url, "account=alice%40example.com&password=wrong")));
        d.awaitToast(d.app.getString(R.string.txt_login_error));
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));

        page(web, url, yes);
        d.awaitText("通讯录"); // the app starts again, signed in: the portal
        assertTrue(d.settings().getBoolean("KEY_ISLOGIN"));
        assertEquals("alice@example.com", d.settings().getString("KEY_ACCOUNT"));
    }

    /** What a browser gets for the page: GET, or the form sent. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The answer that the page's script hands the bridge (the string literal it calls it with). */
    private static String answer(String html) throws Exception {
        Matcher m = Pattern.compile("telvanex\\.onLoginAuthResult\\((\".*\")\\);").matcher(html);
        assertTrue(html, m.find());
        return new JSONArray("[" + m.group(1) + "]").getString(0);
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
