package com.telvanex.main.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.AndroidHost;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.fragment.LoginWidget;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.BMListenerManager;
import com.telvanex.main.service.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The app on a device against the stand-in server, for the account and settings tests: a fresh
 * process (the listeners WeApp registers, nobody signed in, the guide seen), started from the
 * launcher; the user types, taps and reads the top screen. What the stand-in prints (its SMS codes)
 * is kept as a console is.
 */
public final class Device {
    public final StubServer server;
    public final WeApp app;
    public final AndroidHost host;
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    public Device(String dataFile) throws Exception {
        PacketListenerManager.clearup();
        AppManager.registerPacketListener();
        BMListenerManager.clearup();
        AppManager.registerBMListener();
        AppManager.clearup();
        Field lastClick = WeUtils.class.getDeclaredField("sLastClick"); // no tap of an earlier test counts
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
        server = StubServer.start(dataFile, 0, 0);
        app = (WeApp) RuntimeEnvironment.getApplication();
        // the settings singleton outlives a test's application (and its files): it keeps this one's, new as after an install
        Field context = SettingsManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(SettingsManager.getInstance(app), app);
        SettingsManager settings = WeApp.getComponent().getSettings(); // the app's own default first
        settings.setValue("KEY_SERVER", server.baseUrl());
        settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
        settings.setValue("key_is_guide", true);
        host = new AndroidHost(app, WeCoreService.class, MainService.class);
        // so does the global database: no saved accounts or portals
        for (Uri u : new Uri[]{AccountProvider.CONTENT_URI_ACCOUNT, AccountProvider.CONTENT_URI_PORTALS, AccountProvider.CONTENT_URI_LOGINFOS}) {
            app.getContentResolver().delete(u, null, null);
        }
    }

    public Device() throws Exception {
        this(null);
    }

    public void stop() throws Exception {
        System.setOut(out);
        try {
            if (MainService.getService() != null && MainService.getService().isXmppConnected()) {
                MainService.getService().loginout();
            }
        } finally {
            host.stop();
            AppManager.clearup();
            server.stop();
        }
    }

    public SettingsManager settings() {
        return SettingsManager.getInstance(app);
    }

    /** Starts the app from the launcher and waits for its login screen, done with the saved accounts. */
    public Device launch() throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, ContextCloudActivity.class)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment login = host.top() instanceof FragmentActivity
                        ? find(((FragmentActivity) host.top()).getSupportFragmentManager(), LoginWidget.class) : null;
                return login != null && login.getView() != null && login.getView().isShown() && login.getLoaderManager().getLoader(100) == null;
            }
        });
        return this;
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = type.isInstance(f) ? f : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in on the login screen and waits for the portal. */
    public Device signIn(String account, String password) throws Exception {
        launch();
        type("account", account);
        type("pwd", password);
        tap("login_button");
        awaitText("通讯录");
        return this;
    }

    /** Opens a portal function as a template click does; returns the new screen. */
    public Activity open(String functionId) throws Exception {
        Activity before = host.top();
        MappManager.getInstance(app).startFun(before, MappManager.getInstance(app).getPortalMapp().getAppId(), functionId, new JSONArray());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return host.top() != before;
            }
        });
        host.run(100);
        return host.top();
    }

    /** A view of the top screen by its template id. */
    public View view(String id) {
        return host.top().findViewById(Utils.generateId(id));
    }

    public void type(String id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
        host.run(50);
    }

    public void tap(String id) throws Exception {
        view(id).performClick();
        host.run(50);
    }

    /** Taps the shown view with this text, or its clickable parent. */
    public void tapText(String text) throws Exception {
        View v = find(host.top().getWindow().getDecorView(), text);
        assertNotNull("no view shows '" + text + "' on " + host.texts(), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(50);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app until the condition holds; fails after 20 s. */
    public void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out; screen " + host.top() + " shows " + host.texts() + ", toast " + toast(),
                    System.currentTimeMillis() < end);
            host.run(40);
        }
    }

    public void awaitText(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return host.texts().contains(text);
            }
        });
    }

    public void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    public void awaitView(final String id) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return host.top() != null && view(id) != null && view(id).isShown();
            }
        });
    }

    /** The code the stand-in printed, as an SMS would bring it, for this number or account. */
    public String smsCode(final String who) throws Exception {
        return printed("verification code for " + Pattern.quote(who) + " is (\\d+)");
    }

    /** The first group of the last line the stand-in printed (its SMS) that matches, once there is one. */
    public String printed(String regex) throws Exception {
        final Pattern p = Pattern.compile(regex);
        final String[] code = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Matcher m = p.matcher(console.toString());
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    /** What the server answers another user's client (by that user's openid), e.g. an admin's web page. */
    public JSONObject post(String openid, String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder("openid=").append(openid);
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        return new JSONObject(b.toString("UTF-8"));
    }
}
