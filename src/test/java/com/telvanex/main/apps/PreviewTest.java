/*
 * Tests preview and debugging of an app description kept as a file on the test server. setUp signs
 * in, writes CONFIG to the cache directory, uploads it through the REST client and keeps the
 * file's address in configUrl. One test opens a tools app whose text has a preview click with that
 * address, sees the draft text, and closes back to the tools screen. Another delivers an app_test
 * business message as a received XMPP packet and expects the debug screen showing the same text.
 * The last gives the debug screen an address with no file and expects the start-error toast and
 * the screen finishing.
 */
package com.telvanex.main.apps;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.widget.PreviewContextCloudActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.DebugActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A developer's app config, kept as a file on the server, is previewed from a preview click
 * (closed with its floating button) and opened for debugging by an "app_test" business message;
 * an address that gives no app config ends the screen with the start error.
 */
public class PreviewTest extends SessionTest {

    /**
     * A one-function app whose root function home shows only a fixed text. The tests look for that
     * text to prove this config was the one loaded.
     */
    static final String CONFIG = "<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\"><basicinfo><appid>draft</appid>"
            + "<apptype>business</apptype><approotid>home</approotid><appversion>1</appversion></basicinfo><style/>"
            + "<function><functionid>home</functionid><template><text>Draft of the tea shop</text></template></function></mapp>";

    /**
     * Set anew in setUp for each test from the uploaded file's id.
     */
    private String configUrl;

    @Before
    public void setUp() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        File file = new File(s.app.getCacheDir(), "draft.xml");
        Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        // Uploads the file and reads the server's file_id from the JSON reply; it is later used to
        // build the download address.
        String id = WeApp.getComponent().getRestClient().upload(new DsParam.Factory(file).create()).getJSON().getString("file_id");
        configUrl = s.server.baseUrl() + "/getfile/" + id;
    }

    @Test
    public void previewClickShowsTheConfigUntilClosed() throws Exception {
        // Installs a devtools app whose root function has one text, id preview, with a preview
        // click whose portal_file parameter is configUrl.
        MappManager.getInstance(s.app).addMapp(Utils.getXmlPullParser("<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\">"
                + "<basicinfo><appid>devtools</appid><apptype>business</apptype><approotid>mine</approotid><appversion>1</appversion>"
                + "</basicinfo><style/><function><functionid>mine</functionid><template><text id=\"preview\">Preview<click type=\"preview\">"
                + "<params><paramitem><paramname>portal_file</paramname><paramvalue>" + configUrl + "</paramvalue></paramitem></params>"
                + "</click></text></template></function></mapp>"));
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, "devtools");
        data.putString(MappManager.KEY_FUNID, "mine");
        Activity tools = s.host.launch(new Intent(s.app, BaseActivity.class)
                .putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString()).putExtra(MappManager.KEY_DATA, data));
        // Runs the host for 200 so the function screen and its preview text are laid out before
        // being clicked.
        s.host.run(200);

        s.view("preview").performClick();
        assertTrue(s.until(() -> s.host.top() instanceof PreviewContextCloudActivity));
        s.assertShows("Draft of the tea shop");

        Activity preview = s.host.top();
        // closeButton is private, so it is reached by reflection to click the floating close
        // button.
        Field close = PreviewContextCloudActivity.class.getDeclaredField("closeButton");
        close.setAccessible(true);
        ((View) close.get(preview)).performClick();
        assertTrue(s.until(() -> s.host.top() == tools));
    }

    @Test
    public void appTestMessageOpensTheConfigForDebugging() throws Exception {
        BusinessMessage bm = new BusinessMessage(); // as the IM connection reads it in
        bm.setNamespace(BusinessMessage.NAMESPACE);
        bm.setCaption("app_test");
        bm.setBody(configUrl);
        // The business message rides as an extension of a chat message from an IM address, as a
        // received packet would.
        Message message = new Message("10001-100001@im.example.com");
        message.addExtension(bm);
        // setPackage confines the broadcast to this app's receivers, and the message travels under
        // Packet's class name as the extra key.
        s.app.sendBroadcast(new Intent("com.telvanex.action.XMPP_PACKET_RECEIVED").setPackage(s.app.getPackageName())
                .putExtra(Packet.class.getName(), message));

        assertTrue(s.until(() -> s.host.top() instanceof DebugActivity));
        s.assertShows("Draft of the tea shop");
    }

    @Test
    public void addressWithoutAConfigEndsTheDebugScreen() throws Exception {
        // An address whose file id is none returns no app config. The debug screen must then toast
        // the start error and finish itself.
        Activity debug = s.host.launch(new Intent(s.app, DebugActivity.class)
                .putExtra(DebugActivity.KEY_CONFIG_ADDR, s.server.baseUrl() + "/getfile/none"));
        assertTrue(s.toasted(s.app.getString(R.string._txt_start_mapp_error)));
        assertTrue(debug.isFinishing());
    }
}
