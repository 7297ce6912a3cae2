package com.telvanex.main.sns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.AndroidHost;
import com.telvanex.main.R;
import com.telvanex.main.Roles;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.BMListenerManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A signed-in user of the app against the stand-in server, for the SNS and people tests: the HTTP
 * sign-in the login screen makes (LoginHelper.loginSNS) and what LoginPresenter.loginIM then keeps
 * (settings, the user's own database, AppManager, consts); IM on request; the portal mapp that the
 * app loads, whose functions are opened as a template click opens them.
 */
public final class Session {
    public final StubServer server;
    public final WeApp app;
    public final AndroidHost host;
    public LoginSettings login;

    private Session(StubServer server, WeApp app, AndroidHost host) {
        this.server = server;
        this.app = app;
        this.host = host;
    }

    public static Session start() throws Exception {
        StubServer server = StubServer.start(null, 0, 0);
        WeApp app = (WeApp) RuntimeEnvironment.getApplication();
        // The app writes its built-in server into KEY_SERVER when its rest client is first made
        // (WeAppModule.provideSettings); the stand-in's address is set after that.
        WeApp.getComponent().getRestClient();
        WeApp.getComponent().getSQLiteManager();
        SettingsManager settings = SettingsManager.getInstance(app);
        settings.setValue("KEY_SERVER", server.baseUrl());
        settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
        freshProcess();
        Session s = new Session(server, app, new AndroidHost(app, WeCoreService.class, MainService.class));
        s.host.run(50);
        MappManager.getInstance(app).addMapp(app.getResources().getXml(R.xml.portal));
        return s;
    }

    /**
     * One process runs every test, each with a new app: the managers and listeners that outlive an
     * app are dropped, and the listeners registered once, as in a process of its own.
     */
    public static void freshProcess() {
        AppManager.clearup();
        PacketListenerManager.clearup();
        BMListenerManager.clearup();
        AppManager.registerPacketListener();
        AppManager.registerBMListener();
    }

    public void stop() throws Exception {
        try {
            if (MainService.getService() != null && MainService.getService().isXmppConnected()) {
                MainService.getService().loginout();
            }
        } catch (Exception ignored) {
            // the IM side is gone already
        }
        host.stop();
        AppManager.clearup();
        server.stop();
    }

    /** Signs in over HTTP as the login screen does, and keeps what loginIM keeps. */
    public Session signIn(final String account, final String password) throws Exception {
        final JSONObject[] out = new JSONObject[1];
        LoginHelper.loginSNS(app, account, password, null, new IHttpResponse() {
            @Override public void onHttpStart() { }
            @Override public void onHttpSuccess(JSONObject response) { out[0] = response; }
            @Override public void onHttpFailure(JSONObject response) { out[0] = response == null ? new JSONObject() : response; }
            @Override public void onHttpFinish() { }
        });
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return out[0] != null; }
        }, 10000);
        JSONObject r = out[0];
        assertTrue("sign-in of " + account + " refused: " + r, r.has("jid"));
        SettingsManager.getInstance(app).setValue("KEY_OPENID", r.getString("openid"));
        login = keep(app, r, account, password);
        return this;
    }

    /** What loginIM keeps of a good login reply: settings, the user's own database, AppManager, consts. */
    public static LoginSettings keep(WeApp app, JSONObject r, String account, String password) throws JSONException {
        SettingsManager sm = SettingsManager.getInstance(app);
        LoginSettings login = new LoginSettings(r);
        sm.setValue("KEY_USER", StringUtils.parseName(r.getString("jid")));
        sm.setValue("KEY_DES", r.getString("des"));
        sm.setValue("KEY_IMSERVER", r.getString("imserver"));
        WeUtils.changeDB(login.getJid(), WeApp.getComponent().getSQLiteManager());
        AppManager.setLoginSettings(login);
        AppManager.getInstance(app);
        login.setLoginAccount(account);
        login.setLoginPassword(password);
        login.setServer(sm.getString("KEY_SERVER"));
        sm.setValue("KEY_ACCOUNT", account);
        WeUtils.registerConstwithSettingsmanager(app, login, sm);
        sm.setValue("KEY_ISLOGIN", true);
        return login;
    }

    /** Logs in to the IM server as loginIM does, waits for the connection, and loads what loginIM loads then. */
    public Session connectIm() throws Exception {
        MainService.getService().loginXmpp(login.getJid(), login.getDes(), login.getImServerHost(), login.getImServerPort());
        // connected (state 3), then loaded as MainActivity loads on that state
        await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return MainService.getService().isXmppConnected() && WeCoreService.getXmppManager().getConnectionStatus() == 3;
            }
        }, 15000);
        WeContactsManager contacts = WeContactsManager.getInstance(app);
        contacts.loadFromServer(MainService.getService(), login.getJid());
        contacts.reflashWeContactStatus(MainService.getService(), login.getJid());
        ChatGroupManager.getInstance(app).loadFromServer(MainService.getService());
        RoleManager.getInstance(app).loadFromServer(MainService.getService());
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return RoleManager.getInstance(app).checkRole(Roles.ROLE_RE_TREND_PUBLISH); }
        }, 15000);
        return this;
    }

    /** Opens a portal function as a template click does (MappManager.startFun), returns its screen. */
    public Activity open(String functionId, String... params) throws Exception {
        JSONArray ps = new JSONArray();
        for (int i = 0; i + 1 < params.length; i += 2) {
            ps.put(new JSONObject().put("paramName", params[i]).put("paramValue", params[i + 1]));
        }
        Activity before = host.top();
        if (before != null) {
            MappManager.getInstance(app).startFun(before, "portal", functionId, ps);
        } else {
            Bundle p = new Bundle();
            for (int i = 0; i + 1 < params.length; i += 2) {
                p.putString(params[i], params[i + 1]);
            }
            MappManager.getInstance(app).setParam("portal", functionId, p);
            Bundle data = new Bundle();
            data.putString("__KEY__APPID__", "portal");
            data.putString("__KEY__FUNID__", functionId);
            host.launch(new Intent(app, BaseActivity.class).putExtra("_activity_type_", "function").putExtra("__KEY__DATA__", data));
        }
        host.run(50);
        assertTrue("no screen for " + functionId, host.top() != before);
        return host.top();
    }

    /** Runs the app until the condition holds; fails after millis. */
    public void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(40);
        }
    }

    /** Runs the app until the top screen shows the text; fails after millis. */
    public void awaitText(final String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!host.texts().contains(text)) {
            assertTrue("'" + text + "' not shown; screen shows " + host.texts(), System.currentTimeMillis() < end);
            host.run(40);
        }
    }

    /** The shown view of the top screen whose text is the given one. */
    public View viewWithText(String text) {
        View v = find(host.top().getWindow().getDecorView(), text);
        assertNotNull("no view shows '" + text + "'", v);
        return v;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text, as the user would. */
    public void clickItem(String text) throws Exception {
        View v = viewWithText(text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        host.run(50);
    }

    /** Clicks a shown view by its text, as the user would, performing the click on it or its clickable parent. */
    public void click(String text) throws Exception {
        View v = viewWithText(text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(50);
    }

    /** The stand-in server's answer to an HTTP call, made as the signed-in user would make it. */
    public JSONObject call(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder("openid=").append(login.getOpenId());
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.InputStream in = c.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return new JSONObject(b.toString("UTF-8"));
    }

    /** Rows of the signed-in user's own database. */
    public List<java.util.Map<String, String>> rows(String sql, String... args) {
        return SQLiteManager.getInstance(app).queryList(sql, args);
    }

    /** Runs the app until the query finds a row; fails after millis. */
    public void awaitRow(final String sql, final String... args) throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() { return !rows(sql, args).isEmpty(); }
        }, 5000);
    }

    public static List<String> strings(JSONArray a, String key) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i).optString(key));
        }
        return out;
    }
}
