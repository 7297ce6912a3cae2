/*
 * Checks how the app keeps its IM connection against the stub server after ImTest signs alice in:
 * the same account logging in elsewhere, a password changed over REST, the server stopping and
 * coming back, a refused password, and the network going away. Each test reads the status of
 * WeCoreService's XMPP manager together with MainService's connection flag, waiting through
 * ImTest's labelled until. The forced-logout tests find the notice among the window manager's
 * views, answer it, and then check what the app has cleared.
 */
package com.telvanex.main.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestClient;
import com.telvanex.main.R;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.im.ImTest;
import com.telvanex.main.service.MainService;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Keeping IM connected, and the forced logouts (the same account elsewhere, a changed password). */
public class ConnectionTest extends ImTest {

    /**
     * The notice is a view added straight to the window manager, not a dialog, so it is picked out
     * as the one holding both the submit button and the content text; null while none is shown.
     */
    private View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.btnSubmit) != null && v.findViewById(R.id.tvContent) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The raw status number, which the tests compare with fixed values named by their wait labels.
     */
    private int state() {
        return WeCoreService.getXmppManager().getConnectionStatus();
    }

    @Test
    public void sameAccountElsewhereEndsSessionAfterNotice() throws Exception {
        final Activity contacts = openPortal("t_contact");
        // A second connection as alice herself is what the assertion below calls being replaced.
        peer(ALICE, "alice123");
        until("the notice is shown", new Callable<Boolean>() {
            public Boolean call() {
                return overlay() != null;
            }
        });
        // Status 7 is expected and the IM flag stays off, so the app has not tried to reconnect
        // while the notice waits.
        assertEquals("no reconnect after being replaced", 7, state());
        assertFalse(MainService.getService().isXmppConnected());

        assertEquals(app.getString(R.string.txt_duple_content), ((TextView) overlay().findViewById(R.id.tvContent)).getText().toString());
        host.run(300); // read before it is answered
        // Answering the notice signs out: the login flag is cleared, the screens opened before are
        // finishing, and an activity is started again.
        overlay().findViewById(R.id.btnSubmit).performClick();
        assertFalse(SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN"));
        assertTrue("the open screens are not closed", contacts.isFinishing());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app is not opened again", start);
        // The screen started again must be the package's launch activity, compared by component.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), start.getComponent());
        host.run(300); // the closed screens go before the app is stopped
    }

    @Test
    public void changedPasswordDisconnectsAndForgetsIt() throws Exception {
        openPortal("t_contact");
        // the password is changed elsewhere (the web), where alice is signed in too
        SettingsManager settings = SettingsManager.getInstance(app);
        // A second REST client on the same settings stands in for the web; its login must return
        // 0000, the code the test takes as success.
        RestClient web = new RestClient(settings, app);
        assertEquals("0000", web.login(new DsParam.Factory().add("login_account", "alice@example.com").add("password", "alice123").create()).getReturnCode());
        // The change is posted to the dataaccess interface as the staff module's changepassword
        // action, with the old and new passwords in a JSON params string.
        DsResult changed = web.post(new DsParam.Factory().add("module", "staff").add("action", "changepassword")
                .add("params", "{\"oldpwd\":\"alice123\",\"newpwd\":\"alice456\"}").create(), "/interface/dataaccess");
        assertEquals("0000", changed.getReturnCode());

        // The app learns of the change by itself; the test waits for both the notice and the ended
        // IM session.
        until("the notice is shown and the IM session ended", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return overlay() != null && !MainService.getService().isXmppConnected();
            }
        });
        host.run(300); // read before it is answered
        overlay().findViewById(R.id.btnSubmit).performClick();
        // Both stored copies of the password are emptied: the setting, and the login_password
        // column of alice's row in the account table.
        assertEquals("", settings.getString("KEY_PASSWORD"));
        assertFalse(settings.getBoolean("KEY_ISLOGIN"));
        Cursor c = GlobalDB.getInstance(app).query(AccountProvider.CONTENT_URI_ACCOUNT, null, "login_account=?", new String[]{"alice@example.com"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("", c.getString(c.getColumnIndex("login_password")));
        c.close();
    }

    @Test
    public void lostConnectionIsRestoredByRetryAlarm() throws Exception {
        // The ports are kept so the server can come back at the addresses the app already holds.
        int http = server.httpPort(), xmpp = server.xmppPort();
        // Stopping the server drops alice's connection; the server field is reassigned below to
        // the restarted one.
        server.stop();
        until("the app waits to retry", new Callable<Boolean>() {
            public Boolean call() {
                return state() == 5;
            }
        });
        server = StubServer.start(null, http, xmpp);
        // no connectivity change: the retry alarm goes off and the app connects again
        until("alice is connected again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == 3 && MainService.getService().isXmppConnected();
            }
        });

        XMPPConnection bob = peer(BOB, "bob123");
        Message hi = new Message(ALICE, Message.Type.chat);
        hi.setBody("are you back?");
        bob.sendPacket(hi);
        until("bob's message arrives", new Callable<Boolean>() {
            public Boolean call() {
                return db.getCount(com.telvanex.main.data.dao.im.ImMessageDao.class, "msg_text=?", new String[]{"are you back?"}) == 1;
            }
        });
    }

    @Test
    public void refusedPasswordStopsWithoutRetry() throws Exception {
        // Logging in again with a wrong password, which the stub server refuses.
        MainService.getService().loginXmpp(ALICE, "not-her-password", server.imHost(), server.xmppPort());
        until("the refusal is told", new Callable<Boolean>() {
            public Boolean call() {
                // The refusal is seen as an XMPP_ERROR_PASSWORD broadcast among all the intents
                // the app has sent.
                for (Intent i : shadowOf(app).getBroadcastIntents()) {
                    if ("com.telvanex.action.XMPP_ERROR_PASSWORD".equals(i.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
        until("disconnected", new Callable<Boolean>() {
            public Boolean call() {
                return state() == 1;
            }
        });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No scheduled alarm may carry the CONNECT action, unlike the lost connection above, which
        // an alarm restores.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertFalse("a retry is scheduled", a.operation != null
                    && "com.telvanex.action.CONNECT".equals(shadowOf(a.operation).getSavedIntent().getAction()));
        }
    }

    @Test
    public void lostNetworkWaitsForItAndConnectsWhenItIsBack() throws Exception {
        // Robolectric's connectivity shadow lets the test remove and restore the active network;
        // the app hears of each change only through the CONNECTIVITY_ACTION broadcast sent after
        // it.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("the app waits for the network", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == 6 && !MainService.getService().isXmppConnected();
            }
        });

        // the host's network has no type name, which a device's always has
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is private in NetworkInfo, so it is set through ReflectionHelpers.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        network.setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("alice is connected again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == 3 && MainService.getService().isXmppConnected();
            }
        });
    }
}
