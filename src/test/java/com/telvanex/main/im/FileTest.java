/*
 * Exercises sending and receiving files in a single chat with Bob, whose client is played by a
 * peer XMPP connection and plain HTTP calls to the test server. Sending tests open the chat with
 * chatWithBob and pick an item of the more menu with menu. They then read the chat message Bob
 * receives: askForFile plays Bob's request for the named file, and download fetches its bytes to
 * compare with the local copy. Receiving tests have Bob send a body that names a file id in braces
 * and answer the app's StreamInitiation request for it. They then check the picture that bubble
 * finds and the message's stored attachment columns.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.FileSelectorActivity;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.VideoActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.apps.MediaTest;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.xmppex.ImMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Files in a chat. Pictures picked in the chat (图片) and files (文件) are uploaded and
 * offered to the friend who asks for them; a video recorded in the chat (短视频) is sent; a friend's file is fetched from the server and shown in
 * its bubble. Bob's client is played over XMPP and HTTP.
 */
public class FileTest extends ImTest {

    /** The chat with Bob as a user opens it: the contacts tab, Bob's card, 发消息. */
    private Activity chatWithBob() throws Exception {
        // Each step waits on visible text: first Bob's row, then the 发消息 button on Bob's card. The
        // helper then asserts that the single chat is on top and returns it.
        final ListView contacts = openPortal("t_contact").findViewById(R.id.lvContact);
        until("bob is listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(contacts).contains("Bob Li");
            }
        });
        tap(contacts, "Bob Li");
        until("bob's card", new Callable<Boolean>() {
            public Boolean call() {
                return find(host.top().getWindow().getDecorView(), "发消息") != null;
            }
        });
        click(find(host.top().getWindow().getDecorView(), "发消息"));
        host.run(300);
        assertTrue(String.valueOf(host.top()), host.top() instanceof ChatSingleActivity);
        return host.top();
    }

    /** Taps an item of the chat's "more" menu. */
    private void menu(Activity chat, String item) throws Exception {
        chat.findViewById(R.id.btnUpArrow).performClick();
        host.run(100);
        View v = find(chat.findViewById(R.id.menuVF), item);
        // The found item text is a child inside a grid cell, so this loop climbs until its parent
        // is the AdapterView. It then performs an item click at that cell's position, as a touch
        // on the grid would; the id passed is 0.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) v.getParent();
        grid.performItemClick(v, grid.getPositionForView(v), 0);
        host.run(300);
    }

    private void click(View v) throws Exception {
        // find may land on a view that is not clickable itself, so this climbs to the nearest
        // clickable ancestor, or v itself, clicks it and runs the host for 100.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(100);
    }

    /** Bob's client on a picture or file message: asks the sender for it and gets the offer. */
    private String askForFile(XMPPConnection bob, Message got) throws Exception {
        // Bodies wrap the file id as {[id]}, and the anchored regex strips the braces: {[abc.png]}
        // gives abc.png, while a body with other text around it is returned unchanged.
        String fileId = got.getBody().replaceAll("^\\{\\[(.*)\\]\\}$", "$1");
        // The collector is created before the ask is sent so that the offer cannot arrive before
        // anything is listening for it.
        PacketCollector offers = bob.createPacketCollector(new PacketTypeFilter(StreamInitiation.class));
        // The app's own StreamInitiation type builds a GET ask with a File of the id, size 0,
        // marked auto, and session id s1. The collector parses the reply as Smack's
        // StreamInitiation class.
        com.telvanex.core.xmpp.extension.file.StreamInitiation ask = new com.telvanex.core.xmpp.extension.file.StreamInitiation();
        ask.setType(IQ.Type.GET);
        ask.setTo(ALICE);
        com.telvanex.core.xmpp.extension.file.File file = new com.telvanex.core.xmpp.extension.file.File(fileId, 0L);
        file.setAuto("auto");
        ask.setFile(file);
        ask.setSesssionID("s1");
        bob.sendPacket(ask);
        // The reply must be a SET offer naming the same file.
        StreamInitiation offer = (StreamInitiation) next(offers);
        assertEquals(IQ.Type.SET, offer.getType());
        assertEquals(fileId, offer.getFile().getName());
        return fileId;
    }

    private String sentAttachs(String fileId) {
        // Finds the message whose text contains the file id and returns its success_attachs
        // column. It returns an empty string when no message matches, so callers' contains checks
        // fail instead of throwing.
        List<Map<String, String>> rows = db.queryList("select success_attachs from im_message where msg_text like ?", new String[]{"%" + fileId + "%"});
        return rows.isEmpty() ? "" : rows.get(0).get("success_attachs");
    }

    @Test
    public void pickedPictureReachesFriend() throws Exception {
        // A 64 by 48 red PNG stands for a picture on the device. DevicePictures is reset to list
        // only its path and registered under MediaStore.AUTHORITY, so the picker should show
        // exactly one picture.
        File jpg = new File(app.getFilesDir(), "fair.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaTest.DevicePictures.paths.clear();
        MediaTest.DevicePictures.paths.add(jpg.getPath());
        Robolectric.buildContentProvider(MediaTest.DevicePictures.class).create(MediaStore.AUTHORITY);
        XMPPConnection bob = peer(BOB, "bob123");
        // Bob's chat-message collector is made before the chat opens, so the picture message
        // cannot be missed.
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity chat = chatWithBob();

        menu(chat, "图片");
        final Activity picker = host.top();
        assertTrue(String.valueOf(picker), picker instanceof ImagePickActivity);
        final GridView grid = picker.findViewById(R.id.gvImage);
        until("the device's picture is offered", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        });
        // Tapping the picture selects it, and the confirm label then reads 确定(1/5), so the exact
        // text to find depends on this single selection.
        grid.getChildAt(0).findViewById(R.id.ivPic).performClick();
        click(find(picker.getWindow().getDecorView(), "确定(1/5)"));
        // Confirming must return to the very same chat activity instance, compared by reference.
        assertTrue(host.top() == chat);

        Message got = (Message) next(toBob);
        final String fileId = askForFile(bob, got);
        // The app's local copy of the sent file must equal what the server serves for the id. The
        // message's success_attachs must then come to list that id.
        File sent = MsgFileManager.getInstance(app).getLocalFile(fileId);
        assertNotNull(sent);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), download(fileId));
        until("the picture is marked sent", new Callable<Boolean>() {
            public Boolean call() {
                return sentAttachs(fileId).contains(fileId);
            }
        });
    }

    @Test
    public void pickedFileReachesFriend() throws Exception {
        // A PDF and an .amr file are placed in external storage; the selector must list the PDF
        // but must not list the .amr, which the assert message calls a voice file.
        File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 quarterly figures".getBytes("UTF-8"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "memo.amr").toPath(), new byte[]{1, 2, 3});
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity chat = chatWithBob();

        menu(chat, "文件");
        Activity selector = host.top();
        assertTrue(String.valueOf(selector), selector instanceof FileSelectorActivity);
        ListView files = selector.findViewById(R.id.lvFile);
        assertFalse("a voice file is offered as a file: " + rows(files), rows(files).contains("memo.amr"));
        tap(files, "report.pdf");
        host.run(100);
        click(find(selector.getWindow().getDecorView(), "确定"));
        host.run(300);
        assertTrue(host.top() == chat);

        Message got = (Message) next(toBob);
        // The body must wrap an id of 32 lowercase hex digits followed by .pdf, for example
        // {[0123456789abcdef0123456789abcdef.pdf]}.
        assertTrue(got.getBody(), got.getBody().matches("\\{\\[[0-9a-f]{32}\\.pdf\\]\\}"));
        String fileId = askForFile(bob, got);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), download(fileId));
        // Unlike the picture test, success_attachs is checked at once here, without until, after
        // the download.
        assertTrue(sentAttachs(fileId).contains(fileId));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // windows shown (the recording's clock runs), as AppStart runs the app
    public void recordedVideoReachesFriend() throws Exception {
        // the device's back camera and its 320x240 recording profile
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The profile arguments give a duration of 10 and MPEG-4 output with H.264 video at 512000
        // bit/s, 30 frames per second and 320 by 240 pixels. Audio is AAC at 96000 bit/s, 44100
        // Hz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_QVGA,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 512000, 30, 320, 240, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity chat = chatWithBob();

        menu(chat, "短视频");
        Activity video = host.top();
        assertTrue(String.valueOf(video), video instanceof VideoActivity);
        View record = video.findViewById(R.id.btnRecorder);
        record.performClick();
        record.performClick(); // stopped at once: too short, the camera is ready again
        host.run(100);
        // A start followed at once by a stop must raise the too-short toast; the third click
        // starts the real recording, and host.run(1500) lets its clock run before the stop.
        assertEquals(app.getString(R.string.txt_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
        record.performClick();
        host.run(1500);
        // the device's recorder writes the clip to the file the app handed it
        byte[] clip = "ftypmp42 a short clip".getBytes("UTF-8");
        // The output path comes from the EXTRA_OUTPUT Uri in VideoActivity's own intent, so the
        // clip lands where the app will look for it.
        Files.write(new File(((Uri) video.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), clip);
        record.performClick();
        host.run(100);
        // After the stop, 发送 must appear among the visible texts, and host.texts() in the message
        // shows what appeared instead.
        assertTrue("the clip is not offered: " + host.texts(), host.texts().contains("发送"));
        click(find(video.getWindow().getDecorView(), "发送"));
        host.run(300);
        assertTrue(String.valueOf(host.top()), host.top() == chat);

        Message got = (Message) next(toBob);
        // Video bodies are {#id#} followed by (videosec:N); for {#abc.mp4#}(videosec:3), the
        // replaceAll below keeps abc.mp4 and drops the duration suffix.
        assertTrue(got.getBody(), got.getBody().matches("\\{#[0-9a-f]{32}\\.mp4#\\}\\(videosec:\\d+\\)"));
        String fileId = got.getBody().replaceAll("^\\{#(.*)#\\}.*$", "$1");
        assertArrayEquals(clip, Files.readAllBytes(MsgFileManager.getInstance(app).getLocalFile(fileId).toPath()));
    }

    @Test
    public void friendsPictureIsFetchedAndShown() throws Exception {
        // fileId is uploaded to the server beforehand and missing never is, so one fetch succeeds
        // and the other fails.
        String fileId = "0123456789abcdef0123456789abcdef.png", missing = "fedcba9876543210fedcba9876543210.png";
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        upload(fileId, png.toByteArray());
        XMPPConnection bob = peer(BOB, "bob123");
        PacketCollector asks = bob.createPacketCollector(new PacketTypeFilter(StreamInitiation.class));
        final Activity chat = chatWithBob();

        // For each id, Bob sends {[id]} to Alice, and the app must ask Bob for that file with a
        // GET StreamInitiation. Bob acknowledges with a RESULT IQ that reuses the ask's packet id,
        // then offers the file in a SET with session s2.
        for (String id : new String[]{fileId, missing}) {
            Message m = new Message(ALICE, Message.Type.chat);
            m.setBody("{[" + id + "]}");
            bob.sendPacket(m);
            // Bob's client answers the ask and offers the file, which it uploaded before
            StreamInitiation ask = (StreamInitiation) next(asks);
            assertEquals(IQ.Type.GET, ask.getType());
            assertEquals(id, ask.getFile().getName());
            // An anonymous IQ whose child element XML is null serves as the bare acknowledgement.
            IQ ack = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
            ack.setType(IQ.Type.RESULT);
            ack.setPacketID(ask.getPacketID());
            ack.setTo(ask.getFrom());
            bob.sendPacket(ack);
            com.telvanex.core.xmpp.extension.file.StreamInitiation offer = new com.telvanex.core.xmpp.extension.file.StreamInitiation();
            offer.setType(IQ.Type.SET);
            offer.setTo(ask.getFrom());
            com.telvanex.core.xmpp.extension.file.File file = new com.telvanex.core.xmpp.extension.file.File(id, 0L);
            file.setAuto("auto");
            offer.setFile(file);
            offer.setSesssionID("s2");
            bob.sendPacket(offer);
        }
        final MsgFileManager files = MsgFileManager.getInstance(app);
        final ListView lv = chat.findViewById(R.id.lvChatRecord);
        until("bob's picture is shown in its bubble", new Callable<Boolean>() {
            public Boolean call() {
                ImageView img = bubble(lv, 0);
                // The bubble must show exactly the bitmap the file manager holds in memory for
                // fileId, compared by reference, and the file must also be saved locally.
                return files.getLocalFile(fileId) != null && img != null && img.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) img.getDrawable()).getBitmap() == files.loadFromMemory(fileId);
            }
        });
        // The saved copy must be byte-identical to the uploaded PNG.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(files.getLocalFile(fileId).toPath()));
        // the file the server doesn't hold: marked failed, its bubble offers to try again
        until("the missing file is marked failed", new Callable<Boolean>() {
            public Boolean call() {
                // The isEmpty check avoids reading a row before the message is stored, and
                // error_attachs must then list the missing id.
                List<Map<String, String>> rows = db.queryList("select error_attachs from im_message where msg_text like ?", new String[]{"%" + missing + "%"});
                return !rows.isEmpty() && rows.get(0).get("error_attachs").contains(missing);
            }
        });
        assertNull(files.getLocalFile(missing));
        until("the failed bubble offers to try again", new Callable<Boolean>() {
            public Boolean call() {
                ImageView img = bubble(lv, 1);
                // The failed bubble is the second picture shown, and its parent must hold a
                // visible image_send_revc view.
                return img != null && ((View) img.getParent()).findViewById(R.id.image_send_revc).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void tappedPictureOpensBesideTheOtherPictureOfItsMessage() throws Exception {
        String first = "0123456789abcdef0123456789abcdef.png", second = "fedcba9876543210fedcba9876543210.png";
        final MsgFileManager files = MsgFileManager.getInstance(app);
        for (String id : new String[]{first, second}) {
            // Both pictures are written beforehand as received files, creating the parent folders,
            // so the chat can show them without asking Bob.
            File f = files.getReceiveFile(id);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // one message of bob's with two pictures, both fetched before
        ImMessage got = new ImMessage();
        got.setMsgBareId(BOB);
        got.setFrom(BOB);
        got.setSelf("0");
        got.setFlag("0");
        got.setMsgType(1);
        got.setMsgTime(System.currentTimeMillis());
        got.setMsgText("{[" + first + "]}{[" + second + "]}");
        // Both ids are concatenated without a separator, as the stored value for a message whose
        // two attachments both succeeded.
        got.setSuccessAttachs(first + second);
        db.save(ImMessageDao.class, got);
        final ListView lv = chatWithBob().findViewById(R.id.lvChatRecord);
        until("both pictures are shown", new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs a second picture bubble and a status of 2 from the file manager
                // for both files.
                return bubble(lv, 1) != null && files.getMessageFile(first, false).getStatus() == 2
                        && files.getMessageFile(second, false).getStatus() == 2;
            }
        });
        // The first picture bubble is tapped. CheckImageActivity must receive both pictures in
        // message order, first then second, and an image_page extra of 1.
        bubble(lv, 0).performClick();
        host.run(300);
        assertTrue(String.valueOf(host.top()), host.top() instanceof CheckImageActivity);
        List<ImageInfo> shown = host.top().getIntent().getParcelableArrayListExtra("image_check");
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).getUri(), shown.get(0).getUri().endsWith(first));
        assertTrue(shown.get(1).getUri(), shown.get(1).getUri().endsWith(second));
        assertEquals(1, host.top().getIntent().getIntExtra("image_page", 0));
    }

    /** The picture of the n-th picture bubble the chat shows (the list laid out when it shows no rows yet). */
    private static ImageView bubble(ListView lv, int n) {
        // A list with no children has not been laid out, so it is measured at 480 wide by 4000
        // tall and laid out once, giving it room to create its rows.
        if (lv.getChildCount() == 0) {
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 4000);
        }
        for (int i = 0; i < lv.getChildCount(); i++) {
            View img = lv.getChildAt(i).findViewById(R.id.chat_img);
            // n counts down only over shown chat_img views: for n = 1, the first shown picture
            // turns n into 0 and is skipped, and the second is returned; null when fewer exist.
            if (img != null && img.isShown() && n-- == 0) {
                return (ImageView) img;
            }
        }
        return null;
    }

    /** What bob's client downloads of a file. */
    private byte[] download(String fileId) throws Exception {
        // Fetches /getfile/ plus the id from the test server, requires HTTP 200 and reads the body
        // in 4096-byte chunks until read returns 0 or -1.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/getfile/" + fileId).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toByteArray();
        }
    }

    /** What bob's client uploads of a file, as a multipart form. */
    private void upload(String name, byte[] content) throws Exception {
        // Posts one multipart part named file with the given filename, using the fixed boundary
        // b0undary; the response must be HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/interface/fileupload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (OutputStream out = c.getOutputStream()) {
            // The part header ends with a blank line, CRLF twice, before the content bytes, and
            // the closing --b0undary-- line ends the form.
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(content);
            out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }
}
