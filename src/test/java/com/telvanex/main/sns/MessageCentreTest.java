/*
 * Checks the message centre's business messages. One is a reply notice produced by a server call;
 * the other is an operation notice that sendInvite injects locally as a broadcast carrying a
 * Message with a BusinessMessage extension. Each test waits for the list text, then confirms the
 * effects on the server through checkatten and locally in the business_message and
 * business_buttons tables.
 */
package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvanex.core.xmpp.extension.BusinessMessage;

import com.telvanex.main.R;
import com.telvanex.main.activity.msgcenter.MessageActivity;
import com.telvanex.main.activity.sns.WexinConvDetailActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The message centre: business messages that arrive over IM, their popups and lists, and
 * their buttons.
 */
public class MessageCentreTest extends SessionTest {

    /** A reply to my post arrives as a system message; its list's button opens the post. */
    @Test
    public void replyNoticeOpensThePost() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_msg");
        // 暂无数据 marks the list as empty before anything arrives, so the item that appears later
        // comes from this test's own message.
        s.awaitText("暂无数据", 5000);
        s.call("/interface/convinfo/replyconv", "openid", "op10002", "conv_id", "700001", "replayvalue", "See you there");
        s.awaitText("Bob Li: See you there", 8000);
        s.clickItem("Bob Li: See you there");
        assertTrue(s.host.top() instanceof MessageActivity);
        s.awaitText("Bob Li: See you there", 5000);
        // 查看 is the reply notice's button, and it must open the detail of post 700001.
        s.click("查看");
        assertTrue(s.host.top() instanceof WexinConvDetailActivity);
        s.awaitText("The quarterly sales review is on Friday.", 5000);
    }

    /** An operation notice's button posts its link with code=value once; a second tap is refused. */
    @Test
    public void operationButtonActsOnce() throws Exception {
        s.signIn("bob@example.com", "bob123").connectIm();
        s.open("t_msg");
        s.awaitText("暂无数据", 5000);
        sendInvite();

        s.awaitText("Example News invites you to follow it", 5000);
        assertTrue(s.host.texts().contains("业务消息"));
        s.clickItem("Example News invites you to follow it");
        assertTrue(s.host.top() instanceof MessageActivity);
        s.awaitText("关注", 5000);
        s.click("关注");
        s.await(new Callable<Boolean>() {
            // String.valueOf lets the comparison run while no toast has shown yet and the latest
            // toast text is null.
            @Override public Boolean call() { return "操作完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); }
        }, 5000);
        assertEquals("1", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));
        // operation_flag '1' on the stored message records that its button has been used.
        s.awaitRow("select 1 from business_message where body=? and operation_flag='1'", "Example News invites you to follow it");

        // The follow is cancelled on the server, so if the second 关注 got through, isatten would
        // read 1 again. It stays "0" because the stored flag refuses the tap.
        s.call("/interface/microaccount/cancel", "microaccount", "news@example.com");
        s.click("关注");
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return "您已经操作过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); }
        }, 5000);
        // A fixed run gives any request from the refused tap time to land before isatten is read.
        s.host.run(300);
        assertEquals("0", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));
    }

    /** Clearing the system notices leaves the operation notices' buttons in place. */
    @Test
    public void clearingOneListKeepsTheOtherListsButtons() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_msg");
        s.awaitText("暂无数据", 5000);
        s.call("/interface/convinfo/replyconv", "openid", "op10002", "conv_id", "700001", "replayvalue", "See you there");
        s.awaitText("Bob Li: See you there", 8000);
        sendInvite();
        s.awaitText("Example News invites you to follow it", 5000);
        // Waiting for a system-message row makes sure the reply notice is stored before its list
        // is cleared.
        s.awaitRow("select 1 from business_message where type='system-message'");
        s.clickItem("Bob Li: See you there");
        s.awaitText("Bob Li: See you there", 5000);
        s.click("清空");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.rows("select 1 from business_message where type='system-message'").isEmpty(); }
        }, 5000);
        s.host.run(300);
        // Exactly one button row must remain for the invite, tied through msg_id to that message's
        // guid.
        assertEquals(1, s.rows("select 1 from business_buttons where msg_id in (select guid from business_message where body=?)",
                "Example News invites you to follow it").size());
    }

    /**
     * Builds a micro_invite business message with one 关注 button. The button's code, value and link
     * form the follow request. The message is wrapped in a Message addressed to the login's JID
     * and sent as an XMPP_PACKET_RECEIVED broadcast, which setPackage limits to the app's own
     * package.
     */
    private void sendInvite() {
        BusinessMessage bm = new BusinessMessage();
        bm.setNamespace(BusinessMessage.NAMESPACE); // as the IM parser gives it
        bm.setCaption("micro_invite");
        bm.setType("micro");
        bm.setSendername("Example News");
        bm.setBody("Example News invites you to follow it");
        BusinessMessage.Button follow = new BusinessMessage.Button();
        follow.setText("关注");
        follow.setCode("microaccount");
        follow.setButtonValue("news@example.com");
        follow.setLink("/interface/microaccount/atten");
        bm.addAllButtons(Collections.singletonList(follow));
        Message m = new Message(s.login.getJid());
        m.setFrom("news-100001@im.example.com");
        // The packet id is fixed, so calling this twice in one test would send the same id both
        // times.
        m.setPacketID("invite-1");
        m.addExtension(bm);
        s.app.sendBroadcast(new Intent("com.telvanex.action.XMPP_PACKET_RECEIVED").setPackage(s.app.getPackageName())
                .putExtra(Packet.class.getName(), m));
    }
}
