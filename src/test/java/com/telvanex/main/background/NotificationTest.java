/*
 * Checks the notifications the app posts for IM messages that arrive while it is in the
 * background, and what it does with a finished download. notifiedInBackground marks the process as
 * cached, clears earlier notifications, has a peer send alice a chat message, and returns the
 * first notification posted after that. The tests then send the notification's content intent or
 * the download broadcasts and check the screen on top.
 */
package com.telvanex.main.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvanex.main.R;
import com.telvanex.main.activity.DownloadListActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.im.ImTest;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Notifications of new messages while the app is in the background, and finished downloads
 * (the system's download service is Robolectric's, which cannot feed a live list: the test opens
 * no file).
 */
public class NotificationTest extends ImTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app goes to the background; a peer sends alice a message; the notification shown for it. */
    private Notification notifiedInBackground(String peer, String password, String nick, String body) throws Exception {
        // Robolectric reports this process list; importance CACHED makes the app count as not in
        // the foreground.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
        // Clearing first means the notification read below is the one for this message.
        notifications().cancelAll();
        XMPPConnection from = peer(peer, password);
        Message hi = new Message(ALICE, Message.Type.chat);
        hi.setBody(body);
        // The nickname is the sender name that the title is checked for.
        hi.setNickName(nick);
        from.sendPacket(hi);
        until("a notification is shown", new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(notifications()).getAllNotifications().isEmpty();
            }
        });
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    @Test
    public void messageInBackgroundNotifiesAndOpensChat() throws Exception {
        Notification n = notifiedInBackground(BOB, "bob123", "Bob Li", "Call me when you can");
        // The title embeds the nick set on the message, and the text is its body.
        assertEquals("来自Bob Li的新消息", String.valueOf(shadowOf(n).getContentTitle()));
        assertEquals("Call me when you can", String.valueOf(shadowOf(n).getContentText()));

        // Sending the content intent stands for a tap; with one sender it opens the chat, with
        // bob's bare id as chat_id.
        n.contentIntent.send();
        host.run(300);
        assertTrue(host.top() instanceof ChatSingleActivity);
        assertEquals(BOB, host.top().getIntent().getStringExtra("chat_id"));
    }

    @Test
    public void messagesFromTwoSendersOpenTheMessageList() throws Exception {
        com.telvanex.core.manager.SettingsManager.getInstance(app).setValue("key_is_guide", true); // seen on the first start
        openPortal("t_msg");
        notifiedInBackground(BOB, "bob123", "Bob Li", "Call me when you can");
        // With two senders waiting, the second notification leads to the message list, which must
        // show both messages.
        notifiedInBackground(CAROL, "carol123", "Carol Wu", "Lunch at noon?").contentIntent.send();
        host.run(300);
        assertTrue("the message list: " + host.texts(), host.runUntilShown("Lunch at noon?", 10000));
        assertTrue(host.texts().contains("Call me when you can"));
    }

    @Test
    public void finishedDownloadWithoutItsFileIsReportedAndItsNoticeOpensTheList() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "report.pdf");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is only queued in Robolectric's download manager; nothing is fetched and no
        // file is written.
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/files/report.pdf"))
                .setDestinationUri(Uri.fromFile(file)).setMimeType("application/pdf").setTitle("report.pdf"));
        // Its status is set to successful by hand, so the app's query finds a finished download.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // finished, but its file is gone (deleted meanwhile)
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.run(100);
        // No file exists at the destination, so the app toasts the missing-file text.
        assertEquals(app.getString(R.string.dialog_file_missing_body), ShadowToast.getTextOfLatestToast());

        // the notice opens the list of the app's downloads
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        host.run(300);
        // The list that opens shows the queued download by its title.
        assertTrue(host.top() instanceof DownloadListActivity);
        assertTrue(host.texts().toString(), host.texts().contains("report.pdf"));
    }
}
