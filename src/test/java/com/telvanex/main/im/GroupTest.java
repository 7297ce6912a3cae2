/*
 * Drives the group-chat screens end to end against the local server. The signed-in user alice acts
 * through the UI, and bob is connected as a Smack peer who collects what the app sends and answers
 * with packets of his own. Each test creates its PacketCollector, filtered on one element name
 * under NS, before it acts, so the packet the app sends in reaction is queued until next() pumps
 * the app and takes it. Most tests work on group 500001, shown as "Launch team", which is loaded
 * at sign-in: chatting, removing a member, pinning, renaming and dissolving it. One test creates a
 * new group instead. Checks combine the outgoing XML, the rows on screen and the rows stored in
 * the database.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.iq.group.GroupChatIQ;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.GroupDetailActivity;
import com.telvanex.main.activity.im.GroupInviteActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Group chat; creating, renaming and dissolving a group. */
public class GroupTest extends ImTest {
    /**
     * Namespace shared by every group element the peer filters on; each collector pairs it with
     * one element name: groupchat, groupmember, groupinfo or deletegroup.
     */
    private static final String NS = "http://im.fafacn.com/namespace/group";

    /**
     * App id of the portal loaded at sign-in, passed as key_app_id when a test launches
     * GroupDetailActivity directly instead of going through the portal.
     */
    private String portal() {
        return MappManager.getInstance(app).getPortalMapp().getAppId();
    }

    @Test
    public void groupChatFromGroupList() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // Subscribed before any click, so the chat packet sent later is queued for next() instead
        // of being lost.
        PacketCollector toBob = bob.createPacketCollector(new PacketExtensionFilter("groupchat", NS));
        Activity list = openPortal("w_grouplist");
        // the list's "+" starts a new group
        list.findViewById(Utils.generateId("iconfont_menu")).performClick();
        // Lets the click start the invite screen before the test asserts what is on top.
        host.run(200);
        assertTrue(host.top().getClass().getName(), host.top() instanceof GroupInviteActivity);
        // Back returns to the same list activity, whose ListView is then tapped to open the
        // existing group.
        host.back();
        host.run(100);
        tap((ListView) list.findViewById(R.id.lv), "Launch team");
        host.run(200);
        Activity chat = host.top();
        assertTrue(chat.getClass().getName(), chat instanceof ChatGroupActivity);
        ((EditText) chat.findViewById(R.id.etxContent)).setText("Slides by Friday");
        chat.findViewById(R.id.btnSend).performClick();
        Packet got = next(toBob);
        // The peer's copy must hold both the typed text and the group id, which shows that the
        // line went out addressed to the group and not to a single user.
        assertTrue(got.toXML(), got.toXML().contains("Slides by Friday") && got.toXML().contains("500001"));

        // Bob answers as a SET GroupChatIQ for the same group; the nickname is what his row in the
        // chat shows.
        GroupChatIQ say = new GroupChatIQ("500001", "Friday works");
        say.setType(IQ.Type.SET);
        say.setNickName("Bob Li");
        bob.sendPacket(say);
        final ListView lv = chat.findViewById(R.id.lvChatRecord);
        until("bob's line is shown", new Callable<Boolean>() {
            public Boolean call() {
                // The chat list must hold alice's own line and bob's incoming one at once.
                return rows(lv).contains("Friday works") && rows(lv).contains("Slides by Friday");
            }
        });
        until("both lines are stored under the group", new Callable<Boolean>() {
            public Boolean call() {
                // The count must be exactly 2, alice's sent line and bob's received one, both
                // keyed by the group id; any other count keeps the wait going until it times out.
                return db.getCount(ImMessageDao.class, "msg_bareid=?", new String[]{"500001"}) == 2;
            }
        });
    }

    @Test
    public void groupCreatedWithPickedFriends() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // The invitation to the new group reaches bob as a groupmember packet.
        PacketCollector toBob = bob.createPacketCollector(new PacketExtensionFilter("groupmember", NS));
        // 发起群聊 of the messages' "+" menu
        Activity a = openPortal("w_creategroup");
        ListView lv = a.findViewById(R.id.group_invin_list);
        tap(lv, "Bob Li");
        tap(lv, "Carol Wu");
        // text_menu confirms the two picks, which creates the group and opens its chat.
        a.findViewById(Utils.generateId("text_menu")).performClick();

        until("the group chat opens", new Callable<Boolean>() {
            public Boolean call() {
                return host.top() instanceof ChatGroupActivity;
            }
        });
        // The new group's id is read from the chat screen's intent, since the server assigns it.
        String id = host.top().getIntent().getStringExtra("chat_id");
        GroupItem made = ChatGroupManager.getInstance(app).getGroup(id);
        assertNotNull("no group " + id, made);
        // No name was typed, so this pins the exact default name the app gives a new group,
        // shortened with an ellipsis.
        assertEquals("Alice Chen,B...", made.getGroupName());
        Packet invited = next(toBob);
        // The member packet must carry both the new group id and bob's jid.
        assertTrue(invited.toXML(), invited.toXML().contains(id) && invited.toXML().contains(BOB));
    }

    @Test
    public void managerRemovesMember() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new PacketExtensionFilter("groupmember", NS));
        tap((ListView) openPortal("w_grouplist").findViewById(R.id.lv), "Launch team");
        host.run(200);
        // On the group chat, iconfont_menu opens the group detail screen.
        host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        host.run(200);
        assertTrue(host.top().getClass().getName(), host.top() instanceof GroupDetailActivity);
        final android.widget.GridView grid = host.top().findViewById(R.id.gvContactList);
        // Members load asynchronously, so the grid is polled until bob's tile appears.
        until("bob is among the members", new Callable<Boolean>() {
            public Boolean call() {
                return member(grid, BOB) >= 0;
            }
        });
        // alice manages the group: the tile after "add" turns delete mode on
        int last = grid.getAdapter().getCount() - 1;
        // getView builds a fresh tile for the last position; clicking its btnDel switches the
        // adapter into delete mode.
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.btnDel).performClick();
        int pos = member(grid, BOB);
        // In delete mode, a click on bob's tile removes him; the view passed in is built by the
        // adapter for that same position.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        Packet told = next(toBob);
        assertTrue(told.toXML(), told.toXML().contains("delete") && told.toXML().contains(BOB));
        // Bob's jid is no longer in the adapter, so member() finds no position.
        assertEquals(-1, member(grid, BOB));
    }

    @Test
    public void groupWithoutChatEntryIsPinned() throws Exception {
        // Opens the detail screen directly with the group id and portal id it would get from the
        // chat screen.
        Activity detail = host.launch(new Intent(app, GroupDetailActivity.class).putExtra("chat_id", "500001").putExtra("key_app_id", portal()));
        host.run(100);
        // Precondition: the group has no ChatGroupPopup entry before it is pinned.
        assertNull(PopupManager.getInstance(app).findPopup("500001", Popup.getType(ChatGroupPopup.class)));
        detail.findViewById(R.id.btnMsgTop).performClick();
        // btnMsgTop creates the popup entry; the assertion pins the exact sort order that pinning
        // gives it.
        assertEquals(10000, PopupManager.getInstance(app).findPopup("500001", Popup.getType(ChatGroupPopup.class)).getSortOrder());
    }

    /**
     * Linear scan of the grid's adapter that compares each item's employee id with the jid; it
     * returns the first matching position, for example 2 if bob's tile is third, or -1 when he is
     * absent.
     */
    private static int member(android.widget.GridView grid, String jid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (jid.equals(((com.telvanex.core.xmpp.extension.group.GroupMember.Item) grid.getAdapter().getItem(i)).getEmployeeId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void groupRenamedThenDissolved() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector info = bob.createPacketCollector(new PacketExtensionFilter("groupinfo", NS));
        PacketCollector gone = bob.createPacketCollector(new PacketExtensionFilter("deletegroup", NS));
        // Final so the anonymous Callable below can compare the top activity against it.
        final Activity detail = host.launch(new Intent(app, GroupDetailActivity.class).putExtra("chat_id", "500001").putExtra("key_app_id", portal()));
        host.run(100);

        // rlGroupName opens the rename screen on top of the detail screen.
        detail.findViewById(R.id.rlGroupName).performClick();
        host.run(200);
        Activity rename = host.top();
        ((EditText) rename.findViewById(Utils.generateId("groupname"))).setText("Launch2024");
        rename.findViewById(Utils.generateId("text_menu")).performClick();
        // The groupinfo packet bob receives carries the new name.
        assertTrue(next(info).toXML().contains("Launch2024"));
        until("the new name is kept", new Callable<Boolean>() {
            public Boolean call() {
                // The manager's copy of group 500001 must pick up the rename.
                return "Launch2024".equals(ChatGroupManager.getInstance(app).getGroup("500001").getGroupName());
            }
        });

        // the new name comes back to the detail screen as its result
        until("the detail shows the new name", new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the rename screen has finished, leaving the detail on
                // top, and its name label shows the new text.
                return host.top() == detail && "Launch2024".equals(((TextView) detail.findViewById(R.id.tvGroupName)).getText().toString());
            }
        });
        detail.findViewById(R.id.btnExit).performClick();
        // Each call re-reads the latest dialog, so the confirmation is found even if the first
        // choice opened a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvDelGroup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSubmit).performClick();
        // Dissolving reaches bob as a deletegroup packet.
        assertNotNull(next(gone));
        until("the group is gone", new Callable<Boolean>() {
            public Boolean call() {
                // Both the manager's copy and the stored row for the group must be gone.
                return ChatGroupManager.getInstance(app).getGroup("500001") == null
                        && db.getCount(ImChatGroupDao.class, "groupid=?", new String[]{"500001"}) == 0;
            }
        });
        assertNull(ChatGroupManager.getInstance(app).getGroup("500001"));
    }
}
