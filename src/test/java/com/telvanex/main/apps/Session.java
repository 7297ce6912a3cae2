package com.telvanex.main.apps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.AndroidHost;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.service.MainService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app against the stand-in server: the launcher's portal (R.xml.portal) loaded as ContextCloudActivity loads it, the
 * user signed in through the portal's LOGIN widget, and portal functions opened in BaseActivity as
 * a click of the portal opens them.
 */
final class Session {
    static final String PORTAL = "portal";
    static final long WAIT = 15000;

    /** One server for the run. */
    private static StubServer shared;

    final StubServer server;
    final WeApp app;
    final AndroidHost host;

    private Session(StubServer server) throws Exception {
        this.server = server;
        app = (WeApp) RuntimeEnvironment.getApplication();
        // as installed afresh: no account remembered (with its server) by an app run before, and
        // no click of it: LoginWidget drops a click within 800 ms of the one before (WeUtils.isDoubleClick)
        GlobalDB.cleanUp();
        java.lang.reflect.Field click = WeUtils.class.getDeclaredField("sLastClick");
        click.setAccessible(true);
        click.setLong(null, 0L);
        // the first request for the settings writes the built-in server; the test's comes after
        SettingsManager settings = WeApp.getComponent().getSettings();
        settings.setValue("KEY_SERVER", server.baseUrl());
        settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
        settings.setValue("KEY_ISLOGIN", false);
        host = new AndroidHost(app, WeCoreService.class, MainService.class);
        // the device positions by network
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MappManager mapps = MappManager.getInstance(app);
        if (mapps.getPortalMapp() != null) {
            mapps.removeMapp(mapps.getPortalMapp().getAppId());
        }
        mapps.addMapp(app.getResources().getXml(R.xml.portal));
    }

    /** The app, signed in to nobody yet. */
    static Session start() throws Exception {
        synchronized (Session.class) {
            if (shared == null) {
                shared = StubServer.start(null, 0, 0);
            }
        }
        return new Session(shared);
    }

    static Session signIn(String account, String password) throws Exception {
        Session s = start();
        Activity login = s.open("login");
        ((EditText) s.view("account")).setText(account);
        ((EditText) s.view("pwd")).setText(password);
        s.view("login_button").performClick();
        final SettingsManager settings = SettingsManager.getInstance(s.app);
        assertTrue("not signed in: " + ShadowToast.getTextOfLatestToast(), s.until(() -> settings.getBoolean("KEY_ISLOGIN")));
        login.finish();
        s.host.run(100);
        return s;
    }

    void close() throws Exception {
        if (MainService.getService() != null && MainService.getService().isXmppConnected()) {
            MainService.getService().loginout();
        }
        host.stop();
        AppManager.clearup();
        // The next test's app starts in this same process, where a new process would start
        // without the toast this app made.
        java.lang.reflect.Field toast = MainService.class.getDeclaredField("sToast");
        toast.setAccessible(true);
        toast.set(null, null);
    }

    /** The server stops answering: the app's address now leads nowhere. */
    void serverGone() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WeApp.getComponent().getSettings().setValue("KEY_SERVER", server.baseUrl().replace(":" + server.httpPort(), ":" + port));
    }

    /** Opens a portal function as a blank-target click does. */
    Activity open(String functionId) throws Exception {
        return open(functionId, null);
    }

    Activity open(String functionId, Bundle params) throws Exception {
        if (params != null) {
            MappManager.getInstance(app).setParam(PORTAL, functionId, params);
        }
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, PORTAL);
        data.putString(MappManager.KEY_FUNID, functionId);
        Activity a = host.launch(new Intent(app, BaseActivity.class)
                .putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString())
                .putExtra(MappManager.KEY_DATA, data));
        host.run(300);
        return a;
    }

    /** Opens the workbench (t_work) and taps the item of that name, which opens its function. */
    Activity openFromWorkbench(String name) throws Exception {
        return openFromWorkbench(open("t_work"), name);
    }

    /** Taps the item of that name on the given workbench, which opens its function. */
    Activity openFromWorkbench(Activity work, String name) throws Exception {
        GridView grid = find(work.getWindow().getDecorView(), GridView.class);
        assertNotNull("no workbench grid", grid);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof JSONObject && name.equals(((JSONObject) item).optString("name"))) {
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                host.run(500);
                assertTrue("the workbench item opened nothing", host.top() != work);
                return host.top();
            }
        }
        throw new AssertionError("no workbench item " + name);
    }

    boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.run(50);
        }
        return true;
    }

    boolean shows(String text) throws Exception {
        return until(() -> host.texts().contains(text));
    }

    void assertShows(String text) throws Exception {
        assertTrue("\"" + text + "\" not in " + host.texts(), shows(text));
    }

    boolean toasted(String text) throws Exception {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    <T extends View> T view(String id) {
        T v = host.top().findViewById(Utils.generateId(id));
        assertNotNull("no view " + id, v);
        return v;
    }

    /** The shown text view of that text on the top screen. */
    TextView text(String text) {
        TextView v = findText(host.top().getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" not in " + host.texts(), v);
        return v;
    }

    void tap(String text) {
        text(text).performClick();
    }

    /** The row of a list on the top screen that shows the given text. */
    View row(String text) {
        View v = text(text);
        while (!(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on screen, once it shows the given text. */
    Dialog dialogShowing(String text) throws Exception {
        assertTrue("no dialog with " + text, until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** A fix of the device's location, delivered by Android's location service. */
    void locate(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
