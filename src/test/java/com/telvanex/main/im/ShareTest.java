/*
 * Robolectric tests in which the app, signed in as Alice, exchanges messages with real Smack XMPP
 * connections logged in as Bob and Carol. setUp signs Alice in and waits for her two contacts;
 * peer() opens each other user's connection and records it in peers so tearDown can disconnect it
 * before stopping the device. The view helpers find, list and tapRow locate text and list rows on
 * the top screen, and next() waits for a message on a packet collector. One test forwards a
 * received chat message to Carol through the message's long-press menu; the other shares an app
 * from its detail page to Bob and checks the JSON card he receives.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.xmpp.ElementFactory;
import com.telvanex.core.xmpp.XmppSocketFactory;
import com.telvanex.main.account.Device;
import com.telvanex.main.activity.im.SelectFriendActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forwarding a chat message to a friend, and sharing an app to a friend from its detail
 * page. Alice uses the app from the launcher; Bob and Carol are other users' clients over XMPP.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Full JIDs; peer() logs in with StringUtils.parseName(jid), the part before '@' (for BOB that
     * is "10002-100001"), and Bob's test message is addressed to ALICE.
     */
    private static final String ALICE = "10001-100001@im.example.com", BOB = "10002-100001@im.example.com",
            CAROL = "10003-100001@im.example.com";
    /**
     * A fresh Device for each test, built and signed in by setUp and stopped by tearDown.
     */
    private Device d;
    /**
     * Every connection peer() opens, added before connect() so that tearDown disconnects it even
     * if connect or login throws.
     */
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

    @Before
    public void setUp() throws Exception {
        d = new Device();
        d.signIn("alice@example.com", "alice123");
        // The condition handed to d.await is that WeContactsManager holds exactly two contacts, so
        // the rows "Bob Li" and "Carol Wu" can be tapped once a test starts.
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                return WeContactsManager.getInstance(d.app).getAll().size() == 2;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Peer connections are closed first, then the device is stopped.
        for (XMPPConnection c : peers) {
            c.disconnect();
        }
        d.stop();
    }

    private XMPPConnection peer(String jid, String password) throws Exception {
        ElementFactory.registerXmppProvider();
        // The peer uses the same host, XMPP port and domain as the device's server, so Alice and
        // the peers meet on one server.
        ConnectionConfiguration cfg = new ConnectionConfiguration(d.server.imHost(), d.server.xmppPort(), d.server.domain());
        cfg.setSocketFactory(new XmppSocketFactory());
        // The roster is not fetched at login; the peers only send messages and collect them.
        cfg.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(cfg);
        peers.add(c);
        c.connect();
        // Logs in under the JID's local part with the resource "FaFaAndroid".
        c.login(StringUtils.parseName(jid), password, "FaFaAndroid");
        return c;
    }

    private Message next(final PacketCollector c) throws Exception {
        // A one-element array lets the anonymous Callable hand the message back, since it may only
        // capture final locals.
        final Message[] got = new Message[1];
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                // nextResult(1) waits at most 1 ms and returns null when nothing has arrived, so
                // the condition turns true with the first packet; the collectors here use a
                // MessageTypeFilter, so the cast holds.
                return (got[0] = (Message) c.nextResult(1)) != null;
            }
        });
        return got[0];
    }

    /** The shown view of the top screen, or of a window, whose text contains the given one. */
    private static View find(View v, String text) {
        // Hidden views and their whole subtrees are skipped. The search is depth-first in child
        // order and matches by "contains", so the first shown TextView whose text includes the
        // string wins.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        // The instanceof test in the loop condition also guards the cast: a leaf view runs zero
        // iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row of the top screen's list that shows the text. */
    private void tapRow(final String text) throws Exception {
        final ListView[] lv = new ListView[1];
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each check looks up the first shown ListView of the top screen again, since the
                // screen may change while waiting.
                lv[0] = list(d.host.top().getWindow().getDecorView());
                if (lv[0] != null) {
                    // A ListView only creates its row views during layout, so it is measured and
                    // laid out at 480 x 4000 each time; without this find would see no rows to
                    // match.
                    lv[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                    lv[0].layout(0, 0, 480, 4000);
                }
                return lv[0] != null && find(lv[0], text) != null;
            }
        });
        // find returns the TextView; climbing parents until the list is the direct parent yields
        // the row view that getPositionForView accepts.
        View row = find(lv[0], text);
        while (row.getParent() != lv[0]) {
            row = (View) row.getParent();
        }
        // The click goes through the list's item-click path with the row's position and an id of
        // 0, then the host runs 300 so the click's effects take place before returning.
        lv[0].performItemClick(row, lv[0].getPositionForView(row), 0);
        d.host.run(300);
    }

    private static ListView list(View v) {
        // isShown also checks the ancestors, so a list under a hidden parent is passed over and
        // the search continues in later children.
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView f = list(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void forwardedMessageGoesToPickedFriend() throws Exception {
        // Bob sends the message and Carol receives the forward; Carol's collector is created
        // before any step so the forwarded packet cannot be missed.
        XMPPConnection bob = peer(BOB, "bob123"), carol = peer(CAROL, "carol123");
        PacketCollector toCarol = carol.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        d.open("t_contact");
        tapRow("Bob Li");
        d.awaitText("发消息");
        d.tapText("发消息");
        // Tapping 发消息 on Bob's page must lead to the single-chat screen; the top activity is the
        // failure message.
        assertTrue(String.valueOf(d.host.top()), d.host.top() instanceof ChatSingleActivity);
        // Sent from Bob's connection to Alice's JID; the next condition waits until the chat
        // screen shows the body.
        Message m = new Message(ALICE, Message.Type.chat);
        m.setBody("The fair opens at nine");
        bob.sendPacket(m);
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                return find(d.host.top().getWindow().getDecorView(), "The fair opens at nine") != null;
            }
        });

        // long press on the message, 转发, Carol, 确定
        find(d.host.top().getWindow().getDecorView(), "The fair opens at nine").performLongClick();
        d.host.run(100);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Scans the menu adapter's items by their string form; forward stays -1 when no item is
        // "转发", and a later match would replace an earlier one.
        int forward = -1;
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if ("转发".equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) {
                forward = i;
            }
        }
        assertTrue("no 转发 in the message's menu", forward >= 0);
        shadowOf(menu).clickOnItem(forward);
        d.host.run(300);
        assertTrue(String.valueOf(d.host.top()), d.host.top() instanceof SelectFriendActivity);
        tapRow("Carol Wu");
        // Picking Carol brings up a confirmation dialog; find only returns its "确定" view if that
        // view is shown.
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNotNull(ok);
        ok.performClick();
        d.host.run(500);

        // Carol must receive the same body, Alice must still be on a single-chat screen, and that
        // screen's texts must include "Carol Wu".
        assertEquals("The fair opens at nine", next(toCarol).getBody());
        assertTrue(d.host.top() instanceof ChatSingleActivity);
        assertTrue(d.host.texts().contains("Carol Wu"));
    }

    @Test
    public void appSharedFromItsDetailGoesToPickedFriend() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        d.open("w_buystatus"); // 已购应用: a row opens its app's detail
        d.awaitText("Stock count");
        d.tapText("Stock count");
        d.awaitText("分享给好友");
        d.tapText("分享给好友");
        // Tapping 分享给好友 must bring up the friend picker.
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                return d.host.top() instanceof SelectFriendActivity;
            }
        });
        // Unlike the forward, no confirmation is tapped: picking Bob alone must send the card.
        tapRow("Bob Li");

        // The message body is parsed as JSON; the card must carry "we-share", the app's title,
        // summary and w_mappdetail, and its params array's JSON text must contain "m2002".
        JSONObject card = new JSONObject(next(toBob).getBody());
        assertEquals("we-share", card.getString("wefafacode"));
        JSONObject data = card.getJSONObject("paramData");
        assertEquals("Stock count", data.getString("title"));
        assertEquals("Stock levels of every store", data.getString("summary"));
        assertEquals("w_mappdetail", data.getString("functionid"));
        assertTrue(data.getJSONArray("params").toString(), data.getJSONArray("params").toString().contains("m2002"));
    }
}
