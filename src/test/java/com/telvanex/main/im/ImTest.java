package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.ElementFactory;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.core.xmpp.XmppManager;
import com.telvanex.core.xmpp.XmppSocketFactory;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestClient;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.AndroidHost;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.WeNotificationManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;
import com.telvanex.main.sns.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A signed-in session for the IM tests: the stand-in server, the app's services run by the host,
 * and alice signed in the way LoginPresenter.loginIM does with a good login reply, then loaded the
 * way MainActivity does on XMPP state 3 (contacts, groups, roles, the launcher's portal R.xml.portal).
 * Other users sign in with the Smack classes, as peers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImTest {
    protected static final String ALICE = "10001-100001@im.example.com", BOB = "10002-100001@im.example.com",
            CAROL = "10003-100001@im.example.com", DAVE = "10004-0@im.example.com";

    protected StubServer server;
    protected WeApp app;
    protected AndroidHost host;
    protected SQLiteManager db;
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

    @Before
    public void signIn() throws Exception {
        // a fresh process: the app's listeners as WeApp registers them, nobody signed in
        Session.freshProcess();
        // singletons with no clearup of their own: Robolectric keeps statics from test to test
        fresh(WeNotificationManager.class, "instance");
        fresh(com.telvanex.main.manager.DownloadManager.class, "sInstance");
        fresh(RoleManager.class, "mRole");
        fresh(ChatMessageManager.class, "sChatMessageManager");
        fresh(MsgFileManager.class, "instance");
        XmppManager.clearup();
        fresh(WeCoreService.class, "xmppManager");
        if (Boolean.getBoolean("im.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        server = StubServer.start(null, 0, 0);
        app = (WeApp) RuntimeEnvironment.getApplication();
        // the app's settings as its component hands them out (with the built-in server), then the server chosen
        SettingsManager settings = WeApp.getComponent().getSettings();
        settings.setValue("KEY_SERVER", server.baseUrl());
        settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
        host = new AndroidHost(app, WeCoreService.class, MainService.class);
        until("the core service is bound", new Callable<Boolean>() {
            public Boolean call() {
                return MainService.getService() != null;
            }
        });
        login("alice@example.com", "alice123");
    }

    private static void fresh(Class<?> cls, String field) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void signOut() throws Exception {
        for (XMPPConnection c : peers) {
            c.disconnect();
        }
        if (MainService.getService() != null) {
            MainService.getService().loginout();
        }
        host.stop();
        AppManager.clearup();
        server.stop();
    }

    private void login(String account, String password) throws Exception {
        SettingsManager settings = SettingsManager.getInstance(app);
        DsResult reply = new RestClient(settings, app).login(new DsParam.Factory().add("login_account", account)
                .add("password", password).add("comefrom", "01").add("portalid", "").add("rostercache", "0").create());
        assertEquals("login", "0000", reply.getReturnCode());
        db = WeApp.getComponent().getSQLiteManager();
        LoginSettings ls = Session.keep(app, reply.getJSON(), account, password);
        LoginHelper.saveLoginSettings(ls, null);
        MainService.getService().loginXmpp(ls.getJid(), ls.getDes(), ls.getImServerHost(), ls.getImServerPort());
        until("alice is connected", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MainService.getService().isXmppConnected() && WeCoreService.getXmppManager().getConnectionStatus() == 3;
            }
        });
        String bare = AppManager.getInstance(app).getBareAddress();
        WeContactsManager cm = WeContactsManager.getInstance(app);
        cm.loadFromServer(MainService.getService(), bare);
        cm.reflashWeContactStatus(MainService.getService(), bare);
        ChatGroupManager.getInstance(app).loadFromServer(MainService.getService());
        // the roles' reply reloads the groups from the database (RoleManager): over a network the
        // groups are stored by then; here the local server answers at once, so wait for it
        until("alice's group is stored", new Callable<Boolean>() {
            public Boolean call() {
                return db.getCount(ImChatGroupDao.class, null, null) == 1;
            }
        });
        RoleManager.getInstance(app).loadFromServer(MainService.getService());
        MappManager.getInstance(app).addMapp(app.getResources().getXml(R.xml.portal));
        until("alice's friends and group are loaded", new Callable<Boolean>() {
            public Boolean call() {
                return WeContactsManager.getInstance(app).getAll().size() == 2
                        && ChatGroupManager.getInstance(app).getGroup("500001") != null;
            }
        });
    }

    /** Another user signed in with the Smack classes (plain password, as the server also takes). */
    protected XMPPConnection peer(String jid, String password) throws Exception {
        ElementFactory.registerXmppProvider();
        ConnectionConfiguration cfg = new ConnectionConfiguration(server.imHost(), server.xmppPort(), server.domain());
        cfg.setSocketFactory(new XmppSocketFactory());
        cfg.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(cfg);
        peers.add(c);
        c.connect();
        c.login(StringUtils.parseName(jid), password, "FaFaAndroid");
        return c;
    }

    /** Runs the app until the condition holds; fails after 20 s. */
    protected void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what + "; the screen shows " + host.texts());
            }
            host.run(50);
        }
    }

    /** The next packet a peer collects, the app running meanwhile; fails after 20 s. */
    protected Packet next(final PacketCollector c) throws Exception {
        final Packet[] got = new Packet[1];
        until("a packet for the peer", new Callable<Boolean>() {
            public Boolean call() {
                return (got[0] = c.nextResult(1)) != null;
            }
        });
        return got[0];
    }

    /** Opens a function of the portal the way its clicks do. */
    protected Activity openPortal(String functionId) throws Exception {
        MappManager mm = MappManager.getInstance(app);
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, mm.getPortalMapp().getAppId());
        data.putString(MappManager.KEY_FUNID, functionId);
        Activity a = host.launch(new Intent(app, BaseActivity.class)
                .putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString()).putExtra(MappManager.KEY_DATA, data));
        host.run(200);
        return a;
    }

    /** The texts a list shows, row by row (rows joined with '|', texts in a row with ' '). */
    protected static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            List<String> texts = new ArrayList<String>();
            texts(row, texts);
            s.append(i > 0 ? "|" : "").append(String.join(" ", texts));
        }
        return s.toString();
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The laid-out row of a list that shows the text. */
    protected static View row(ListView lv, String text) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (find(lv.getChildAt(i), text) != null) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(lv));
    }

    /** Taps the row of a list that shows the text. */
    protected static void tap(ListView lv, String text) {
        View row = row(lv, text);
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    protected static View find(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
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

    /** The fragment of the class that the activity shows, at any depth. */
    protected static <T> T fragment(Activity a, Class<T> cls) {
        return fragment(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager(), cls);
    }

    private static <T> T fragment(android.support.v4.app.FragmentManager fm, Class<T> cls) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = fragment(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
