/*
 * Drives the contact screens as a user would, then checks the results in the views, in the local
 * database and on peer XMPP connections that play the friends. Most tests open a screen with
 * openPortal or host.launch and act on a row found by its text. Each then passes a label and a
 * condition to until. Peers made with peer send presence, messages and friend IQs to ALICE.
 * PacketCollectors using the friend extension filter in the employee namespace catch what the app
 * sends back. friendList and validationMessagesAfterRequest give several tests a shared starting
 * point.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.iq.employee.friend.AgreeFriendIQ;
import com.telvanex.core.xmpp.iq.employee.friend.RequestFriendIQ;
import com.telvanex.main.R;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;
import com.telvanex.main.fragment.im.WeContactsFragment;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The friend list with presence, deleting a friend, adding one and answering a request. */
public class ContactsTest extends ImTest {

    /**
     * Opens the portal entry t_contact and returns its contact list only after rows shows both Bob
     * Li and Carol Wu, so callers can read or tap rows without waiting again.
     */
    private ListView friendList() throws Exception {
        Activity a = openPortal("t_contact");
        final ListView lv = a.findViewById(R.id.lvContact);
        until("the friends are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu");
            }
        });
        return lv;
    }

    /**
     * Reads the stored contact whose bareid column equals jid; the delete test expects null here
     * once the row is gone.
     */
    private WeContact stored(String jid) {
        return (WeContact) db.querySingle(ImWeContactDao.class, "bareid=?", new String[]{jid});
    }

    @Test
    public void friendListFollowsPresenceAndSignature() throws Exception {
        final ListView lv = friendList();
        until("bob is stored offline", new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes first because Bob's contact row may not be stored yet, and
                // getStatusType on it would throw; status type 6 is what the label calls offline,
                // and Bob has no connection yet at this point.
                return stored(BOB) != null && stored(BOB).getStatusType() == 6;
            }
        });

        // Logging Bob in and sending an available presence that carries a signature must change
        // the row text, which joins name and signature with one space, and must also move the
        // stored status away from 6.
        XMPPConnection bob = peer(BOB, "bob123");
        Presence note = new Presence(Presence.Type.available);
        note.setSignature("At the fair all week");
        bob.sendPacket(note);
        until("bob's signature is shown", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li At the fair all week");
            }
        });
        until("bob is stored online", new Callable<Boolean>() {
            public Boolean call() {
                return stored(BOB).getStatusType() != 6;
            }
        });

        // Closing Bob's connection must bring the stored status back to 6, the same value the
        // first wait treated as offline.
        bob.disconnect();
        until("bob is stored offline again", new Callable<Boolean>() {
            public Boolean call() {
                return stored(BOB).getStatusType() == 6;
            }
        });
    }

    @Test
    public void clearedSearchHidesNoResultsNote() throws Exception {
        ListView lv = friendList();
        // The search box and the no-results note are looked up in the view of the
        // WeContactsFragment shown by the top activity.
        View list = fragment(host.top(), WeContactsFragment.class).getView();
        EditText box = list.findViewById(R.id.search_content);
        final View none = list.findViewById(R.id.tvNoData);
        // A name that matches no contact must make the note visible before the box is cleared.
        box.setText("Zed Nobody");
        until("nothing matches", new Callable<Boolean>() {
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE;
            }
        });
        box.setText("");
        // These asserts run right after setText("") with no wait, so the test expects clearing the
        // search to show the list and hide the note at once.
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void deletedFriendLeavesListStoreAndServer() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // toBob collects only packets carrying the friend extension, so it later catches the
        // deletion notice and not Bob's own chat traffic.
        PacketCollector toBob = bob.createPacketCollector(new PacketExtensionFilter("friend", "http://im.fafacn.com/namespace/employee"));
        Message hi = new Message(ALICE, Message.Type.chat);
        hi.setBody("hello alice");
        // Bob messages Alice first so that there is a stored message whose removal can be checked
        // after the friend is deleted.
        bob.sendPacket(hi);
        until("bob's message is stored", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one stored message for Bob is required before the list is opened.
                return db.getCount(ImMessageDao.class, "msg_bareid=?", new String[]{BOB}) == 1;
            }
        });
        final ListView lv = friendList();

        // long press on bob's row: the context menu, then "delete friend", then confirm
        View row = row(lv, "Bob Li");
        assertTrue(lv.showContextMenuForChild(row));
        // Index 2 is the third entry of the context menu dialog; if the order of the menu entries
        // changes, this index must change with it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Runs the host for 100 so that the confirmation dialog exists before the latest dialog is
        // fetched again.
        host.run(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Bob Li"));
        // The confirmation dialog's message must name Bob Li, and the negative button is the one
        // that confirms the deletion here.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        until("bob leaves the list", new Callable<Boolean>() {
            public Boolean call() {
                // Carol must still be listed, so the test fails if deleting one friend empties the
                // whole list.
                return !rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu");
            }
        });
        until("bob's contact and messages are deleted", new Callable<Boolean>() {
            public Boolean call() {
                // Both the contact row and every message stored under Bob's bare id must be
                // removed.
                return stored(BOB) == null && db.getCount(ImMessageDao.class, "msg_bareid=?", new String[]{BOB}) == 0;
            }
        });
        // next returns the first friend packet Bob received; a null result fails the test as the
        // server never forwarded the notice.
        Packet told = next(toBob);
        assertNotNull("bob is not told", told);
        // The friend set held by WeContactsManager must drop Bob as well, not only the database.
        assertNull(WeContactsManager.getInstance(app).getFriend(BOB));
    }

    @Test
    public void addFriendFoundBySearchOnceAgreed() throws Exception {
        // Dave is not yet a friend; toDave catches the friend IQ that pressing the add button
        // sends.
        XMPPConnection dave = peer(DAVE, "dave123");
        PacketCollector toDave = dave.createPacketCollector(new PacketExtensionFilter("friend", "http://im.fafacn.com/namespace/employee"));
        Activity a = openPortal("w_addfriend");
        ((EditText) a.findViewById(Utils.generateId("search_ent_input"))).setText("Dave");
        // The search text goes into the field whose id Utils.generateId resolves from the name
        // search_ent_input, and the results appear in friendList.
        final ListView lv = a.findViewById(R.id.friendList);
        until("dave is found", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Dave Zhou");
            }
        });
        // The add button is inside Dave's result row, so it is found within that row rather than
        // in the whole activity.
        View add = row(lv, "Dave Zhou").findViewById(R.id.im_add_friend);
        add.performClick();
        Packet request = next(toDave);
        assertNotNull("dave gets no request", request);
        // The request's XML must contain action="request"; the same XML is the failure message.
        assertTrue(request.toXML(), request.toXML().contains("action=\"request\""));

        // Dave agrees by sending an AgreeFriendIQ of type SET to Alice, after which Dave must be
        // known both to WeContactsManager and to the contact table.
        AgreeFriendIQ agree = new AgreeFriendIQ();
        agree.setType(IQ.Type.SET);
        agree.setTo(ALICE);
        dave.sendPacket(agree);
        until("dave is alice's friend", new Callable<Boolean>() {
            public Boolean call() {
                return WeContactsManager.getInstance(app).getFriend(DAVE) != null && stored(DAVE) != null;
            }
        });
    }

    @Test
    public void friendSearchOpensChat() throws Exception {
        Activity a = openPortal("w_searchfriend");
        ((EditText) a.findViewById(Utils.generateId("search_input"))).setText("Carol");
        final ListView lv = a.findViewById(R.id.lvSearch);
        until("carol is found", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter null check keeps rows from reading the list before the search has
                // given it an adapter.
                return lv.getAdapter() != null && rows(lv).contains("Carol Wu");
            }
        });
        tap(lv, "Carol Wu");
        // After the tap and a run of 300, the top activity must be a single chat whose chat_id
        // extra is Carol's JID.
        host.run(300);
        assertTrue(host.top().getClass().getName(), host.top() instanceof com.telvanex.main.activity.im.chat.ChatSingleActivity);
        assertEquals(CAROL, host.top().getIntent().getStringExtra("chat_id"));
    }

    /** Dave asks alice to be friends; the request is kept as a validation message, shown by ValidMessageActivity. */
    private ListView validationMessagesAfterRequest(XMPPConnection dave) throws Exception {
        // Dave sends a RequestFriendIQ of type SET to Alice naming the group Friends; once exactly
        // one validation message from Dave is stored, ValidMessageActivity is launched and its
        // list is returned.
        RequestFriendIQ request = new RequestFriendIQ();
        request.setType(IQ.Type.SET);
        request.setTo(ALICE);
        request.setGroupName("Friends");
        dave.sendPacket(request);
        until("the request is stored", new Callable<Boolean>() {
            public Boolean call() {
                return db.getCount(ValidMessageDao.class, "from_id=?", new String[]{DAVE}) == 1;
            }
        });
        Activity a = host.launch(new android.content.Intent(app, com.telvanex.main.activity.msgcenter.ValidMessageActivity.class));
        host.run(100);
        return a.findViewById(R.id.lvContent);
    }

    @Test
    public void friendRequestAgreedFromValidationMessages() throws Exception {
        XMPPConnection dave = peer(DAVE, "dave123");
        PacketCollector toDave = dave.createPacketCollector(new PacketExtensionFilter("friend", "http://im.fafacn.com/namespace/employee"));
        ListView lv = validationMessagesAfterRequest(dave);
        View row = row(lv, "Dave Zhou");
        // The agree button is found inside Dave's row by its label 同意; rows(lv) in the assert
        // message shows what the list held instead.
        View agree = find(row, "同意");
        assertNotNull("no agree button in " + rows(lv), agree);
        agree.performClick();

        // Any friend packet reaching Dave counts as the answer, and Dave must then be in the
        // manager's friends.
        Packet answer = next(toDave);
        assertNotNull("dave is not answered", answer);
        until("dave is alice's friend", new Callable<Boolean>() {
            public Boolean call() {
                return WeContactsManager.getInstance(app).getFriend(DAVE) != null;
            }
        });
    }

    @Test
    public void friendRequestRejectedFromValidationMessages() throws Exception {
        XMPPConnection dave = peer(DAVE, "dave123");
        PacketCollector toDave = dave.createPacketCollector(new PacketExtensionFilter("friend", "http://im.fafacn.com/namespace/employee"));
        // The reject button is found in Dave's row by its label 拒绝 and pressed in the same way as
        // the agree button.
        find(row(validationMessagesAfterRequest(dave), "Dave Zhou"), "拒绝").performClick();

        Packet answer = next(toDave);
        // The answer's XML must contain action="reject".
        assertTrue(answer.toXML(), answer.toXML().contains("action=\"reject\""));
        until("the request is kept as answered", new Callable<Boolean>() {
            public Boolean call() {
                // The stored request stays in ValidMessageDao with flag 2L, which the label calls
                // answered, rather than being deleted; Dave must not become a friend.
                return ((com.telvanex.main.model.ValidMessage) db.querySingle(ValidMessageDao.class, "from_id=?", new String[]{DAVE})).getFlag() == 2L;
            }
        });
        assertNull(WeContactsManager.getInstance(app).getFriend(DAVE));
    }
}
