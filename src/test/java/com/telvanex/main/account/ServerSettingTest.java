package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.LoginSettingActivity;
import com.telvanex.main.activity.SetServerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** Job 5: choosing the server, from the server list of the login screen and on the address screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    private Device d;
    private StubServer other;

    @After
    public void tearDown() throws Exception {
        if (d != null) {
            d.stop();
        }
        if (other != null) {
            other.stop();
        }
    }

    /** The list comes from the current server; the one chosen is where the next sign-in goes. */
    @Test
    public void chosenServerTakesTheNextSignIn() throws Exception {
        other = StubServer.start(null, 0, 0);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        JSONObject data = new JSONObject(b.toString("UTF-8"));
        data.put("servers", new JSONArray().put(new JSONObject().put("servername", "Here").put("serverurl", ""))
                .put(new JSONObject().put("servername", "Second").put("serverurl", other.baseUrl())));
        File f = File.createTempFile("stub", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        d = new Device(f.getPath()).launch();

        d.tapText("服务器设置");
        d.awaitText("Here " + d.server.baseUrl());
        d.tapText("Second " + other.baseUrl());
        assertEquals(other.baseUrl(), d.settings().getString("KEY_DEFAULT_SERVER"));
        assertEquals(other.baseUrl(), d.settings().getString("KEY_SERVER"));
        assertEquals(other.baseUrl(), ConstManager.getInstance(d.app).getConst("DEFAULTSERVER"));

        d.server.stop(); // the first server is gone: signing in works only through the chosen one
        d.host.top().finish();
        d.host.run(100);
        d.type("account", "alice@example.com");
        d.type("pwd", "alice123");
        d.tap("login_button");
        d.awaitText("通讯录");
    }

    @Test
    public void addressIsSavedOnlyWhenChanged() throws Exception {
        d = new Device();
        Activity settings = d.host.launch(new Intent(d.app, LoginSettingActivity.class));
        settings.findViewById(R.id.llAddress).performClick();
        d.host.run(100);
        Activity page = d.host.top();
        assertTrue(page instanceof SetServerActivity);
        EditText address = (EditText) page.findViewById(R.id.etAddress);
        assertEquals(d.server.baseUrl(), address.getText().toString());

        page.findViewById(R.id.btnTop).performClick();
        d.awaitToast(d.app.getString(R.string.tip_server_address_not_save));
        assertFalse(page.isFinishing());

        address.setText("  https://im.other.example  ");
        page.findViewById(R.id.btnTop).performClick();
        d.awaitToast(d.app.getString(R.string.txt_save_success));
        assertEquals("https://im.other.example", d.settings().getString("KEY_SERVER"));
        d.host.run(100);
        assertSame(settings, d.host.top());
    }
}
