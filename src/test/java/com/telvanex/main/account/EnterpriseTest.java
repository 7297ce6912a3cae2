/*
 * Enterprise membership tests run through Device, which starts the app against a StubServer. The
 * app is driven by typing and tapping texts or template ids. d.post reaches the server directly
 * over HTTP, either to act as another user's client (Dave applying, Alice agreeing or rejecting)
 * or to read the outcome. An application can be made before sign-in so the app finds it pending.
 * When the manager answers from the app, the reply reaches Dave as a business message, which
 * daveElsewhere watches on a second XMPP connection. setUp builds a new Device for each test, and
 * tearDown closes that connection before stopping the Device.
 */
package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xmpp.ElementFactory;
import com.telvanex.core.xmpp.XmppSocketFactory;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.Params;
import com.telvanex.main.R;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;

/**
 * A user of no enterprise joins one (search and apply, invitation code, or
 * creating one), the enterprise's manager answers applications, and members invite colleagues.
 * Dave has no enterprise; Alice manages "Example Trading Co." (invitation code 802024).
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {
    /**
     * Openids that post() sends to act as Dave or Alice; EX is the joinapply params naming the
     * enterprise both tests and assertions expect.
     */
    private static final String DAVE = "op10004", ALICE = "op10001";
    private static final String EX = "{\"eno\":\"100001\",\"ename\":\"Example Trading Co.\"}";
    private Device d;
    /**
     * Set only by daveElsewhere, so tearDown checks it for null.
     */
    private XMPPConnection daveOnline;

    @Before
    public void setUp() throws Exception {
        // A new Device per test resets listeners, settings and stored accounts and starts its own
        // server, so no test depends on another's sign-in.
        d = new Device();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnected before d.stop so this second session ends while its server is still
        // running.
        if (daveOnline != null) {
            daveOnline.disconnect();
        }
        d.stop();
    }

    /** Dave applies to Example Trading Co. (from another client of his); returns the application's node. */
    private String apply() throws Exception {
        // Sends joinapply as a form-encoded request with Dave's openid; the node_id in the
        // answer's data is what agreejoin and rejectjoin later take to name this application.
        return d.post(DAVE, "/interface/dataaccess", "module", "enterprise", "action", "joinapply", "params", EX)
                .getJSONObject("data").getString("node_id");
    }

    /** Dave signed in elsewhere, where the server's messages to him arrive (with the app's packet providers). */
    private PacketCollector daveElsewhere() throws Exception {
        // Registers the app's packet providers so a collected packet's extension can be cast to
        // BusinessMessage in told().
        ElementFactory.registerXmppProvider();
        ConnectionConfiguration cfg = new ConnectionConfiguration(d.server.imHost(), d.server.xmppPort(), d.server.domain());
        cfg.setSocketFactory(new XmppSocketFactory());
        // With roster loading off, login does not fetch a roster this connection never uses.
        cfg.setRosterLoadedAtLogin(false);
        daveOnline = new XMPPConnection(cfg);
        daveOnline.connect();
        // Logs in with the XMPP user name of Dave's account, not the e-mail address the app signs
        // in with.
        daveOnline.login("10004-0", "dave123", "FaFaAndroid");
        // The filter keeps only packets carrying a BusinessMessage, and the collector queues them
        // in arrival order for told().
        return daveOnline.createPacketCollector(new PacketExtensionFilter(BusinessMessage.ELEMENT, BusinessMessage.NAMESPACE));
    }

    /** The caption of the next business message that reaches Dave elsewhere. */
    private String told(final PacketCollector c) throws Exception {
        // A one-element array lets the anonymous Callable hand the packet it took back to this
        // method.
        final Packet[] got = new Packet[1];
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                // nextResult(1) waits at most 1 ms, so each poll returns quickly and d.await keeps
                // running the app between polls; a returned packet is removed from the collector.
                return (got[0] = c.nextResult(1)) != null;
            }
        });
        return ((BusinessMessage) got[0].getExtension(BusinessMessage.ELEMENT, BusinessMessage.NAMESPACE)).getCaption();
    }

    private JSONArray applicationsOf(String openid) throws Exception {
        // submitapplylist returns the applications made by the user with this openid; callers read
        // the first entry's status.
        return d.post(openid, "/interface/dataaccess", "module", "enterprise", "action", "submitapplylist").getJSONArray("data");
    }

    private JSONObject infoOf(String account, String password) throws Exception {
        // logincheck is posted with an empty openid, as a fresh login; its info block tells which
        // enterprise (eno, ename) and department the account belongs to at that moment.
        return d.post("", "/interface/logincheck", "login_account", account, "password", password).getJSONObject("info");
    }

    private void confirm(int button) throws Exception {
        // Clicks a button of the last AlertDialog shown, then runs the app 100 ms so the click's
        // work is handled before the next step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        d.host.run(100);
    }

    @Test
    public void searchApplyAndWithdraw() throws Exception {
        d.signIn("dave@example.com", "dave123");
        d.awaitText("加入企业，与同事协作");
        d.tapText("加入企业，与同事协作");
        d.tapText("搜索企业");
        d.type("search_ent_input", "Example");
        d.awaitText("Example Trading Co.");
        d.tapText("申请加入");
        confirm(DialogInterface.BUTTON_NEGATIVE); // the dialog's confirm sits on its negative button
        d.awaitText(d.app.getString(R.string.txt_apply_wait));
        assertTrue(d.host.texts().contains("Example Trading Co."));
        // Status "9" is what the server keeps for an application still waiting;
        // managerAgreesToAnApplication expects "1" and managerRejectsAnApplication "0".
        assertEquals("9", applicationsOf(DAVE).getJSONObject(0).getString("status"));

        // Withdrawing must both remove the application on the server and clear the joining flag in
        // the app's login settings.
        d.tapText("撤销申请");
        d.awaitText("加入企业，与同事协作"); // back on the messages, offered to join again
        assertEquals(0, applicationsOf(DAVE).length());
        assertFalse(AppManager.getLoginSettings().isJionApply());
    }

    @Test
    public void joinByInvitationCodeThenSignInAsMember() throws Exception {
        d.signIn("dave@example.com", "dave123");
        d.awaitText("加入企业，与同事协作");
        d.tapText("加入企业，与同事协作");
        d.tapText("邀请码加入");
        // A code the server does not know is refused with the toast checked below; the right code
        // then asks for confirmation in a dialog.
        d.type("invcode", "000000");
        d.tap("ent_save");
        d.awaitToast("wrong invitation code");
        d.type("invcode", "802024");
        d.tap("ent_save");
        // The confirmation is an AlertDialog rather than a screen text, so the wait is for the
        // latest dialog to be showing.
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // The message is the app's string filled with the enterprise name, so it proves that code
        // 802024 resolved to Example Trading Co.
        assertEquals(d.app.getString(R.string.txt_add_company_content, "Example Trading Co."),
                Shadow.<ShadowAlertDialog>extract(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        d.awaitText("通讯录"); // signed in again, now a member
        // After the new sign-in PublicUser is "0", as createAnEnterprise expects for a member too.
        assertEquals("0", AppManager.getLoginSettings().getPublicUser());
        assertFalse(d.host.texts().contains("加入企业，与同事协作"));
    }

    @Test
    public void createAnEnterprise() throws Exception {
        d.signIn("dave@example.com", "dave123");
        d.awaitText("加入企业，与同事协作");
        d.tapText("加入企业，与同事协作");
        d.tapText("创建企业");
        // Saving with both fields empty must be refused with the not-null toast.
        d.tap("ent_save");
        d.awaitToast(d.app.getString(R.string.txt_content_not_null));
        d.type("ent_name", "Harbour Works");
        d.type("ent_addr", "2 Dock Lane");
        d.tap("ent_save");
        d.awaitText("2 Dock Lane"); // the new enterprise's card
        assertTrue(d.host.texts().contains("Harbour Works"));
        // Confirming the dialog that follows creation signs Dave in again, which the wait for the
        // portal below proves.
        confirm(DialogInterface.BUTTON_POSITIVE);
        d.awaitText("通讯录");
        // The server's login check confirms the enterprise exists and Dave belongs to it,
        // independent of what the app shows.
        assertEquals("Harbour Works", infoOf("dave@example.com", "dave123").getString("ename"));
        assertEquals("0", AppManager.getLoginSettings().getPublicUser());
    }

    /** The new enterprise's data reaches its card also when the save button's click has params of its own. */
    @Test
    public void createdEnterpriseReachesTheCardBesideOtherParams() throws Exception {
        d.signIn("dave@example.com", "dave123");
        d.awaitText("加入企业，与同事协作");
        d.tapText("加入企业，与同事协作");
        d.tapText("创建企业");
        // Builds one params item, paramname source with paramvalue portal, to give the save
        // button's click params of its own beside the form's data.
        Params.Item item = new Params.Item();
        item.addChild(new Element("paramname", "source"));
        item.addChild(new Element("paramvalue", "portal"));
        Params params = new Params();
        params.addChild(item);
        ((Mapp.IDefine) d.view("ent_save")).getComponent().getClick().addChild(params);
        d.type("ent_name", "Harbour Works");
        d.type("ent_addr", "2 Dock Lane");
        d.tap("ent_save");
        // Reaching the address on the card is the whole check: the created enterprise's data still
        // arrives with the extra params present.
        d.awaitText("2 Dock Lane");
    }

    /** The manager's answer reaches the applicant as a business message (caption enterprise_joinreject). */
    @Test
    public void rejectionClosesThePendingApplication() throws Exception {
        // The application is made before Dave signs in, so the app must find it while signing in.
        String node = apply();
        d.signIn("dave@example.com", "dave123");
        d.awaitText("入企申请已提交，查看"); // the pending application found at sign-in
        d.tapText("入企申请已提交，查看");
        d.awaitText(d.app.getString(R.string.txt_apply_wait));
        // Alice rejects through the server with the node from apply(); the app must then return
        // Dave to the join offer with no tap of his.
        d.post(ALICE, "/interface/dataaccess", "module", "enterprise", "action", "rejectjoin", "params", "{\"node_id\":\"" + node + "\"}");
        d.awaitText("加入企业，与同事协作");
        // The joining flag in login settings must be cleared by the rejection alone.
        assertFalse(AppManager.getLoginSettings().isJionApply());
    }

    /** The join status says the application waits; agreement (caption enterprise_joinagree) signs the applicant out, to sign in again as a member. */
    @Test
    public void agreementAsksToSignInAgain() throws Exception {
        String node = apply();
        d.signIn("dave@example.com", "dave123");
        d.awaitText("入企申请已提交，查看");
        // Opens the join status function directly, as a template click would, and open() returns
        // once a new activity is on top.
        d.open("w_joinentstatus");
        assertTrue(d.host.texts().contains("入企申请审核中"));
        assertFalse(d.host.texts().contains("尚未加入企业"));
        d.post(ALICE, "/interface/dataaccess", "module", "enterprise", "action", "agreejoin", "params", "{\"node_id\":\"" + node + "\"}");
        // The notice of agreement is a view added to the window manager, not an activity, so the
        // wait scans every view ShadowWindowManagerImpl holds for one containing btnSubmit.
        final ShadowWindowManagerImpl wm = Shadow.extract(d.app.getSystemService(Context.WINDOW_SERVICE));
        final View[] shown = new View[1];
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                for (View v : wm.getViews()) {
                    // A later matching view replaces an earlier one, so the last match in
                    // getViews() order is kept.
                    shown[0] = v.findViewById(R.id.btnSubmit) != null ? v : shown[0];
                }
                return shown[0] != null;
            }
        });
        View overlay = shown[0];
        assertEquals("已加入企业，将重新登录", ((TextView) overlay.findViewById(R.id.tvContent)).getText().toString());
        overlay.findViewById(R.id.btnSubmit).performClick();
        // Submitting the notice signs Dave out: the login button must come back and KEY_ISLOGIN be
        // false.
        d.awaitView("login_button");
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));
        assertEquals("Example Trading Co.", infoOf("dave@example.com", "dave123").getString("ename"));
    }

    /** The manager answers an application that arrived (caption enterprise_joinapply) on 我的任务, with a reason. */
    private void answer(String choice, String submit) throws Exception {
        // Alice's task list shows Dave's application as a row; the row is a SwipeLayout whose
        // hidden actions carry the agree and reject texts.
        d.open("w_mytask");
        d.awaitText("Dave Zhou");
        ListView list = first(d.host.top().getWindow().getDecorView(), ListView.class);
        SwipeLayout row = first(list, SwipeLayout.class);
        // open(false) reveals the actions without animation, so tapText finds them as shown views
        // right after the short run.
        row.open(false);
        d.host.run(100);
        d.tapText(choice);
        d.tap(submit);
        // The first submit has no reason and must be refused; the second goes through only after
        // task_input holds text.
        d.awaitToast(d.app.getString(R.string.txt_apply_comment_can_not_be_empty));
        d.type("task_input", "Our answer");
        d.tap(submit);
        d.awaitText("Dave Zhou"); // back on the task list
        // Row 0 is rebuilt from the adapter; an answered task's row is no longer a SwipeLayout, so
        // it offers no more agree or reject.
        assertFalse(list.getAdapter().getView(0, null, list) instanceof SwipeLayout); // answered: no more agree/reject
    }

    /** Agreed: the applicant is told (caption enterprise_joinagree) and is in the enterprise, in its top department. */
    @Test
    public void managerAgreesToAnApplication() throws Exception {
        // The collector exists before apply(), so no answer to Dave can arrive before something
        // listens.
        PacketCollector dave = daveElsewhere();
        d.signIn("alice@example.com", "alice123");
        // Dave applies after Alice is signed in, so the application reaches her app while it runs.
        apply();
        answer("同意", "task_todo_yes_btn");
        assertEquals("1", applicationsOf(DAVE).getJSONObject(0).getString("status"));
        assertEquals("enterprise_joinagree", told(dave));
        JSONObject info = infoOf("dave@example.com", "dave123");
        assertEquals("Example Trading Co.", info.getString("ename"));
        // A dept_name equal to the enterprise name puts Dave in its top department.
        assertEquals("Example Trading Co.", info.getString("dept_name"));
    }

    /** Rejected: the applicant is told (caption enterprise_joinreject) and stays outside. */
    @Test
    public void managerRejectsAnApplication() throws Exception {
        PacketCollector dave = daveElsewhere();
        d.signIn("alice@example.com", "alice123");
        apply();
        answer("拒绝", "task_todo_no_btn");
        assertEquals("0", applicationsOf(DAVE).getJSONObject(0).getString("status"));
        assertEquals("enterprise_joinreject", told(dave));
        // An empty eno means Dave still belongs to no enterprise.
        assertEquals("", infoOf("dave@example.com", "dave123").getString("eno"));
    }

    /** The phone book's numbers invited, added or chatted with; colleagues invited with the enterprise's code. */
    @Test
    public void inviteColleaguesAndPhoneContacts() throws Exception {
        // Registers PhoneBook under the contacts authority, so the app's contact queries read the
        // four rows it builds.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        d.signIn("alice@example.com", "alice123");
        d.await(new Callable<Boolean>() { // the friends loaded after sign-in
            public Boolean call() {
                return WeContactsManager.getInstance(d.app).getFriend("10002-100001@im.example.com") != null;
            }
        });
        d.open("w_invitefriend");
        d.tapText("从手机通讯录邀请");
        d.awaitText("邀请");
        assertTrue(d.host.texts().contains("聊天")); // Bob, a friend
        assertTrue(d.host.texts().contains("加好友")); // Dave, who has an account
        assertFalse(d.host.texts().contains("Office")); // not a mobile number
        // tapText takes the first shown view with this exact text in depth-first order, then
        // climbs to its nearest clickable parent.
        d.tapText("邀请");
        d.awaitToast(d.app.getString(R.string.txt_invite_success));

        d.open("w_inviteworkmate");
        d.tapText("从手机通讯录邀请");
        d.awaitText("邀请");
        d.tapText("邀请");
        d.awaitToast(d.app.getString(R.string.txt_first_get_invite_code)); // the code comes first
        // Finishing the phone book screen returns to the invite screen, where the code can now be
        // fetched.
        d.host.top().finish();
        d.host.run(100);
        d.tapText("获取邀请码");
        // The code shown is the enterprise's, the same one a member joins with by invitation code.
        d.awaitText("802024");
        d.tapText("从手机通讯录邀请");
        d.awaitText("邀请");
        d.tapText("邀请");
        d.awaitToast(d.app.getString(R.string.txt_invite_success));
        // printed() keeps the last matching line of the server's console output; 13811112222 is
        // Gao Lin's 138 1111 2222 without spaces, so the invitation went to that contact with the
        // enterprise's code.
        assertEquals("802024", d.printed("invitation for 13811112222 from alice@example.com to enterprise 100001 with code (\\d+)"));
    }

    /**
     * Depth-first search: returns the view itself when it is of the type, else the first match
     * among its children in index order, or null.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The device's phone book (the contacts provider of a real device). */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection, so each row's four values fill a
            // four-column projection in that order; a projection of any other size makes addRow
            // throw.
            MatrixCursor c = new MatrixCursor(projection);
            // The same rows come back for every uri, selection and sort order; 010-5550199 is the
            // number the test expects to be left out as not mobile.
            Object[][] rows = {{"139-0000-0002", "Bob", 0L, "1"}, {"13900000004", "Dave", 0L, "2"},
                    {"138 1111 2222", "Gao Lin", 0L, "3"}, {"010-5550199", "Office", 0L, "4"}};
            for (Object[] r : rows) {
                c.addRow(r);
            }
            return c;
        }

        /**
         * The remaining methods do nothing: no MIME type, no row inserted, and 0 rows deleted or
         * updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
