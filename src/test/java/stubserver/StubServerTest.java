/*
 * Runs the app's own XMPP and REST client classes directly against a StubServer that is started
 * afresh for each test. Every connection made by connection() is kept in a list, so tearDown can
 * disconnect them all before it stops the server. The tests log users in over XMPP and check
 * roster entries and friend groups, chat to a user who is online and to one who logs in later, and
 * the refusal of a wrong password. One test checks the REST login reply and its IM settings.
 */
package stubserver;

import android.app.Application;

import com.telvanex.core.common.DES;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.ElementFactory;
import com.telvanex.core.xmpp.XmppSocketFactory;
import com.telvanex.core.xmpp.iq.FriendGroupIQ;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's own client classes against the local stand-in server, started on free ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
    /**
     * Account names the server knows; jid() adds the server's domain to make their addresses.
     */
    private static final String ALICE = "10001-100001", BOB = "10002-100001", CAROL = "10003-100001";

    private StubServer server;
    private final List<XMPPConnection> connections = new ArrayList<XMPPConnection>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(null, 0, 0);
        // Registered before any connection is made, since the tests read replies as the app's own
        // IQ types, such as FriendGroupIQ.
        ElementFactory.registerXmppProvider();
    }

    @After
    public void tearDown() {
        // Disconnects every connection made, including any whose login failed, so none outlives
        // the server.
        for (XMPPConnection c : connections) c.disconnect();
        server.stop();
    }

    private XMPPConnection connection() {
        // Host, port and domain all come from the running server. The roster is not loaded at
        // login, so tests reload it themselves.
        ConnectionConfiguration cfg = new ConnectionConfiguration(server.imHost(), server.xmppPort(), server.domain());
        cfg.setSocketFactory(new XmppSocketFactory());
        cfg.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(cfg);
        connections.add(c);
        return c;
    }

    private XMPPConnection login(String user, String password) throws XMPPException {
        XMPPConnection c = connection();
        c.connect();
        c.login(user, password, "FaFaAndroid");
        return c;
    }

    private String jid(String user) {
        return user + "@" + server.domain();
    }

    @Test
    public void loginGetsRosterAndFriendGroups() throws Exception {
        XMPPConnection alice = login(ALICE, "alice123");
        alice.getRoster().reload();
        // The reload answers asynchronously, so this polls up to 50 times at 100 ms, about 5
        // seconds, for both entries.
        for (int i = 0; i < 50 && alice.getRoster().getEntryCount() < 2; i++) Thread.sleep(100);
        RosterEntry bob = alice.getRoster().getEntry(jid(BOB));
        assertNotNull(bob);
        assertEquals("Bob Li", bob.getName());
        assertEquals(2, alice.getRoster().getEntryCount());

        FriendGroupIQ query = new FriendGroupIQ();
        query.setType(IQ.Type.GET);
        query.setOperType(FriendGroupIQ.OperType.query);
        // The collector matches the query's packet ID and is made before sending, so the reply
        // cannot arrive unseen.
        PacketCollector reply = alice.createPacketCollector(new PacketIDFilter(query.getPacketID()));
        alice.sendPacket(query);
        FriendGroupIQ groups = (FriendGroupIQ) reply.nextResult(5000);
        // The server returns two groups, and the first is named Friends.
        assertEquals(2, groups.getItems().size());
        assertEquals("Friends", groups.getItems().get(0).getGroupName());
    }

    @Test
    public void chatReachesOnlineAndOfflineFriend() throws Exception {
        XMPPConnection alice = login(ALICE, "alice123");
        // the app logs in with the DES password the login reply hands out
        XMPPConnection bob = connection();
        // The collector exists before connect and login, so no chat message delivered from login
        // onward is missed.
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        bob.connect();
        bob.login(BOB, DES.toHexString(DES.encrypt("bob123", DES.getKey())), "FaFaAndroid");

        Message hello = new Message(jid(BOB), Message.Type.chat);
        hello.setBody("hello bob");
        alice.sendPacket(hello);
        Message got = (Message) toBob.nextResult(5000);
        assertEquals("hello bob", got.getBody());
        // The sender is compared by bare address, because the from address carries Alice's
        // resource.
        assertEquals(jid(ALICE), StringUtils.parseBareAddress(got.getFrom()));

        Message later = new Message(jid(CAROL), Message.Type.chat);
        later.setBody("read this later");
        alice.sendPacket(later);
        // Carol is not yet connected, so the message must wait on the server. It is delivered to
        // her when she logs in.
        Thread.sleep(300);
        XMPPConnection carol = connection();
        // As with Bob, the collector is made before login, since the waiting message arrives at
        // login.
        PacketCollector toCarol = carol.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        carol.connect();
        carol.login(CAROL, "carol123", "FaFaAndroid");
        got = (Message) toCarol.nextResult(5000);
        assertEquals("read this later", got.getBody());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        XMPPConnection c = connection();
        c.connect();
        try {
            c.login(ALICE, "not-her-password", "FaFaAndroid");
            fail("logged in with a wrong password");
        } catch (XMPPException e) {
            // the text XmppManager looks for to tell a wrong password
            assertTrue(e.getMessage(), e.getMessage().contains("SASL authentication failed using mechanism DIGEST-MD5"));
        }
        // A refused login must leave the connection unauthenticated.
        assertTrue(!c.isAuthenticated());
    }

    @Test
    public void restLoginReturnsImSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getInstance(app);
        settings.setValue("KEY_SERVER", server.baseUrl());
        // RestClient is given the settings whose KEY_SERVER was just set, so the client is pointed
        // at this test's server.
        RestClient client = new RestClient(settings, app);

        // The password goes as the hex of its DES encryption, the same value the reply returns as
        // des.
        DsResult ok = client.login(new DsParam.Factory().add("login_account", "alice@example.com")
                .add("password", DES.toHexString(DES.encrypt("alice123", DES.getKey()))).create());
        assertEquals("0000", ok.getReturnCode());
        JSONObject json = ok.getJSON();
        assertEquals(jid(ALICE), json.getString("jid"));
        // imserver joins the XMPP host and port with a colon.
        assertEquals(server.imHost() + ":" + server.xmppPort(), json.getString("imserver"));
        assertEquals(DES.toHexString(DES.encrypt("alice123", DES.getKey())), json.getString("des"));
        assertEquals("Sales", json.getJSONObject("info").getString("dept_name"));

        DsResult bad = client.login(new DsParam.Factory().add("login_account", "alice@example.com")
                .add("password", "wrong").create());
        // A plain wrong password gets return code 0002 instead of 0000.
        assertEquals("0002", bad.getReturnCode());
    }
}
