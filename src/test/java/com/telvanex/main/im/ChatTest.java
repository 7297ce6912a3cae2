/*
 * Exercises one-to-one IM between alice, signed in by ImTest, and peers that connect straight to
 * the stub server with Smack. A peer's packet collector catches what alice sends, and packets sent
 * from a peer drive what alice receives. chatWithBob opens the chat screen directly with bob's id
 * and the portal's app id. Each test then checks the screen and the ImMessageDao records: text
 * sent and received, a refused blank text, history paging and deletion, a file offer answered from
 * a stored sent message, and a shared portal function arriving at bob as a JSON card.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.WeShareActivity;
import com.telvanex.main.activity.im.chat.ChatRecordActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.xmppex.ImMessage;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** One-to-one chat, its history, file offers in a chat, sharing to a friend. */
public class ChatTest extends ImTest {

    private Activity chatWithBob() throws Exception {
        String portal = MappManager.getInstance(app).getPortalMapp().getAppId();
        // Launching ChatSingleActivity with chat_id, chat_name and key_app_id skips the contact
        // list; the short run lets the screen load before it is used.
        Activity a = host.launch(new Intent(app, ChatSingleActivity.class).putExtra("chat_id", BOB)
                .putExtra("chat_name", "Bob Li").putExtra("key_app_id", portal));
        host.run(100);
        return a;
    }

    private int stored(String text) {
        // Counts records whose bare id is bob's and whose text is exactly this, sent and received
        // alike.
        return db.getCount(ImMessageDao.class, "msg_bareid=? and msg_text=?", new String[]{BOB, text});
    }

    @Test
    public void textGoesToFriendAndReplyIsShown() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // The collector is made before alice sends, so the chat message cannot slip past it.
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity a = chatWithBob();
        ((EditText) a.findViewById(R.id.etxContent)).setText("Lunch at noon?");
        a.findViewById(R.id.btnSend).performClick();

        Message got = (Message) next(toBob);
        assertNotNull("bob got nothing", got);
        // Bob gets the body exactly as typed.
        assertEquals("Lunch at noon?", got.getBody());
        // Storing can follow the send, so the test waits until exactly one record is there.
        until("the sent text is stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored("Lunch at noon?") == 1;
            }
        });

        Message reply = new Message(ALICE, Message.Type.chat);
        reply.setBody("Noon is fine");
        bob.sendPacket(reply);
        final ListView lv = a.findViewById(R.id.lvChatRecord);
        // Both the sent text and the reply must appear among the list rows.
        until("the reply is shown", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Noon is fine") && rows(lv).contains("Lunch at noon?");
            }
        });
        // The reply is stored as exactly one record.
        assertEquals(1, stored("Noon is fine"));
    }

    @Test
    public void blankTextIsRefused() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity a = chatWithBob();
        EditText input = a.findViewById(R.id.etxContent);
        // Only spaces and a newline: nothing is left to send once they are trimmed.
        input.setText("  \n ");
        a.findViewById(R.id.btnSend).performClick();
        host.run(300);
        // The blank text is refused four ways: the toast, an emptied input, nothing reaching bob
        // within 500 ms, and no record for bob.
        assertEquals(app.getString(R.string.txt_can_not_send_space_please_re_enter), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertNull("a blank text went out", toBob.nextResult(500));
        assertEquals(0, db.getCount(ImMessageDao.class, "msg_bareid=?", new String[]{BOB}));
    }

    @Test
    public void historyIsListedAndCleared() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // Both messages come from bob and are stored on arrival, before the record screen opens.
        for (String text : new String[]{"first note", "second note"}) {
            Message m = new Message(ALICE, Message.Type.chat);
            m.setBody(text);
            bob.sendPacket(m);
        }
        until("bob's messages are stored", new Callable<Boolean>() {
            public Boolean call() {
                return stored("first note") + stored("second note") == 2;
            }
        });
        String portal = MappManager.getInstance(app).getPortalMapp().getAppId();
        Activity a = host.launch(new Intent(app, ChatRecordActivity.class).putExtra("chat_id", BOB).putExtra("key_app_id", portal));
        host.run(100);
        ListView lv = a.findViewById(R.id.lvChatRecord);
        assertTrue(rows(lv), rows(lv).contains("first note") && rows(lv).contains("second note"));
        // Two messages fit on one page, so the pager reads 1/1.
        assertEquals("1/1", ((TextView) a.findViewById(R.id.tvPage)).getText().toString());

        // The delete icon asks first in an alert dialog, which is answered through its submit
        // button.
        a.findViewById(R.id.ivDelete).performClick();
        host.run(100);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSubmit).performClick();
        until("the history is deleted", new Callable<Boolean>() {
            public Boolean call() {
                return db.getCount(ImMessageDao.class, "msg_bareid=?", new String[]{BOB}) == 0;
            }
        });
        // The shown list empties too; an unset adapter counts as empty.
        assertEquals(0, lv.getAdapter() == null ? 0 : lv.getAdapter().getCount());
    }

    @Test
    public void sentFileIsOfferedWhenFriendAsksForIt() throws Exception {
        // a picture alice sent bob earlier, stored as sent (its file among the message's sent attachments)
        ImMessage sent = new ImMessage();
        sent.setMsgBareId(BOB);
        sent.setFrom(ALICE);
        // Self "1" marks the message as alice's own; the same file name sits in its text and among
        // its sent attachments.
        sent.setSelf("1");
        sent.setFlag("0");
        sent.setMsgType(1);
        sent.setMsgTime(System.currentTimeMillis());
        sent.setMsgText("{[0123456789abcdef0123456789abcdef.jpg]}");
        sent.setSuccessAttachs("0123456789abcdef0123456789abcdef.jpg");
        db.save(ImMessageDao.class, sent);

        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new PacketTypeFilter(StreamInitiation.class));
        // Bob asks with a stream-initiation get that carries the same file name, marked auto,
        // under session id s1.
        StreamInitiation ask = new StreamInitiation();
        ask.setType(IQ.Type.GET);
        ask.setTo(ALICE);
        com.telvanex.core.xmpp.extension.file.File file = new com.telvanex.core.xmpp.extension.file.File("0123456789abcdef0123456789abcdef.jpg", 0L);
        file.setAuto("auto");
        ask.setFile(file);
        ask.setSesssionID("s1");
        bob.sendPacket(ask);

        // The answer is caught by bob's StreamInitiation collector and cast back to that type.
        StreamInitiation offer = (StreamInitiation) next(toBob);
        assertNotNull("no offer came back", offer);
        // a set with the file, "auto": what the asking side takes as the offer (StreamInitiationListener)
        assertEquals(IQ.Type.SET, offer.getType());
        com.telvanex.core.xmpp.extension.file.File offered = (com.telvanex.core.xmpp.extension.file.File) offer.getFile();
        assertEquals("0123456789abcdef0123456789abcdef.jpg", offered.getName());
        assertEquals("auto", offered.getAuto());
    }

    @Test
    public void sharedFunctionGoesToPickedFriendAsCard() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // what NATIVE_We_SHARE keeps for the app's share screen
        String portal = MappManager.getInstance(app).getPortalMapp().getAppId();
        // The card holds the name, function id, image and intro of the function being shared; an
        // empty native-share array is stored with it.
        Bundle card = new Bundle();
        card.putString("name", "Field sales");
        card.putString("functionid", "index");
        card.putString("img", "logo1");
        card.putString("intro", "Customers and visits");
        MappManager.getInstance(app).setParam(portal, "NATIVE_We_SHARE", card);
        MappManager.getInstance(app).setNativeShareParam(portal, "NATIVE_We_SHARE", new JSONArray());
        Bundle data = new Bundle();
        // The share screen takes the portal's app id and the share type from the _SHARE_KEY_DATA_
        // bundle.
        data.putString("__KEY__APPID__", portal);
        data.putString("_WE_SHARE_TYPE_", "WeChat");
        host.launch(new Intent(app, WeShareActivity.class).putExtra("_SHARE_KEY_DATA_", data));
        host.run(300);

        ListView friends = host.top().findViewById(R.id.list);
        // Tapping bob in the friend list is the only step before the card is expected at bob.
        tap(friends, "Bob Li");
        host.run(300);
        Message got = (Message) next(toBob);
        assertNotNull("bob got no card", got);
        // The card is a JSON body: the code we-share, plus paramData with the card's name as title
        // and the portal's app id.
        JSONObject body = new JSONObject(got.getBody());
        assertEquals("we-share", body.getString("wefafacode"));
        assertEquals("Field sales", body.getJSONObject("paramData").getString("title"));
        assertEquals(portal, body.getJSONObject("paramData").getString("appid"));
    }
}
