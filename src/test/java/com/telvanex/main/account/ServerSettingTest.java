/*
 * Covers choosing the server from the login screen's server list, the rule that the address screen
 * saves only a changed address, and the update offer. The offer is checked both at start and from
 * the login screen's 检查更新. Tests that need other server data start Device with a data file from
 * data(), which copies data.json with one top-level key replaced. Each test creates its own
 * Device. tearDown stops it and also stops the second StubServer when one was started. Both
 * download tests end in downloadsShow, which opens the download list the way the download notice
 * does.
 */
package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.DownloadListActivity;
import com.telvanex.main.activity.LoginSettingActivity;
import com.telvanex.main.activity.SetServerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Choosing the server, from the server list of the login screen and on the address screen; the server's update offer. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    /**
     * Both fields may still be null when tearDown runs, for example if a test fails before
     * assigning them, or never starts a second server.
     */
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
        d = new Device(data("servers", new JSONArray().put(new JSONObject().put("servername", "Here").put("serverurl", ""))
                .put(new JSONObject().put("servername", "Second").put("serverurl", other.baseUrl())))).launch();

        d.tapText("服务器设置");
        d.awaitText("Here " + d.server.baseUrl());
        d.tapText("Second " + other.baseUrl());
        // Choosing one entry writes its url in three places: KEY_DEFAULT_SERVER, KEY_SERVER and
        // ConstManager's DEFAULTSERVER.
        assertEquals(other.baseUrl(), d.settings().getString("KEY_DEFAULT_SERVER"));
        assertEquals(other.baseUrl(), d.settings().getString("KEY_SERVER"));
        assertEquals(other.baseUrl(), ConstManager.getInstance(d.app).getConst("DEFAULTSERVER"));

        // Once the first server is stopped, a working sign-in shows that the chosen address is the
        // one used; finishing the server list and running 100 ms returns to the login screen.
        d.server.stop(); // the first server is gone: signing in works only through the chosen one
        d.host.top().finish();
        d.host.run(100);
        d.type("account", "alice@example.com");
        d.type("pwd", "alice123");
        d.tap("login_button");
        d.awaitText("通讯录");
    }

    /** The stand-in's data file with one entry changed. */
    private static String data(String key, Object value) throws Exception {
        // Reads the whole resource in 8 KiB chunks; the loop ends when read returns -1 at the end
        // of the stream.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        JSONObject data = new JSONObject(b.toString("UTF-8"));
        // put replaces any existing value under the key, so for example "update" is added or
        // overwritten as a whole object.
        data.put(key, value);
        // Written to a temp file, removed when the JVM exits, whose path is what Device takes.
        File f = File.createTempFile("stub", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /** The login screen's settings (设置): the address screen saves an address only when it changed. */
    @Test
    public void addressIsSavedOnlyWhenChanged() throws Exception {
        d = new Device().launch();
        d.tapText("设置");
        d.host.run(100);
        Activity settings = d.host.top();
        assertTrue(settings instanceof LoginSettingActivity);
        settings.findViewById(R.id.llAddress).performClick();
        d.host.run(100);
        Activity page = d.host.top();
        assertTrue(page instanceof SetServerActivity);
        EditText address = (EditText) page.findViewById(R.id.etAddress);
        // The address field opens filled with the current server's address.
        assertEquals(d.server.baseUrl(), address.getText().toString());

        // Saving the unchanged address only shows tip_server_address_not_save and keeps the page
        // open.
        page.findViewById(R.id.btnTop).performClick();
        d.awaitToast(d.app.getString(R.string.tip_server_address_not_save));
        assertFalse(page.isFinishing());

        address.setText("  https://im.other.example  ");
        page.findViewById(R.id.btnTop).performClick();
        d.awaitToast(d.app.getString(R.string.txt_save_success));
        assertEquals("https://im.other.example", d.settings().getString("KEY_SERVER"));
        d.host.run(100);
        // A successful save closes the address page and returns to the same settings activity.
        assertSame(settings, d.host.top());
    }

    /** A newer version on the server is offered at start; taking it downloads it into the file the install step opens, and the list of downloads shows it. */
    @Test
    public void updateOfferDownloadsTheNewVersion() throws Exception {
        d = new Device(newer());
        // Started by a launcher intent straight into ContextCloudActivity, instead of through
        // d.launch().
        d.host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(d.app, ContextCloudActivity.class)));
        // Waits for a dialog that has btnConfirm, which is the offer, rather than for any dialog.
        d.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.tvContent)).getText().toString().contains("1.1"));
        offer.findViewById(R.id.btnConfirm).performClick();
        d.host.run(100);
        DownloadManager downloads = (DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is expected: from the server's base url plus the offer's path, into
        // tmp/we_android.apk under DirManager.
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            assertEquals(d.server.baseUrl() + "/download/we_android.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
            assertEquals(Uri.fromFile(new File(DirManager.getInstance(d.app).getPath("tmp"), "we_android.apk")).toString(),
                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            assertFalse(c.moveToNext());
        }
        File apk = new File(DirManager.getInstance(d.app).getPath("tmp"), "we_android.apk");
        // The install step is an ACTION_VIEW intent for that file with the package-archive type,
        // found among the intents in d.host.untaken.
        d.await(() -> d.host.untaken.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && Uri.fromFile(apk).equals(i.getData()) && "application/vnd.android.package-archive".equals(i.getType())));
        // The file holds the body the server sends for the offer's path.
        assertEquals("update package 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        downloadsShow("we_android.apk");
    }

    /** Signed out, the login screen's 设置 → 检查更新 asks the update server of the last sign-in; taking the offer downloads it. */
    @Test
    public void loginSettingsOfferTheNewerVersion() throws Exception {
        // Signs in, then signs out through 我, the settings row and 退出登录, whose dialog is confirmed
        // with submitClear.
        d = new Device(newer()).signIn("alice@example.com", "alice123");
        d.tapText("我");
        d.host.top().findViewById(R.id.settingLayout).performClick();
        d.awaitText("退出登录");
        d.tapText("退出登录");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitClear).performClick();
        d.awaitView("login_button");
        d.host.run(800); // LoginWidget drops a click within 800 ms of the one before (the sign-in's)
        d.tapText("设置");
        d.awaitText("检查更新");
        // The dialog before the tap is kept so that the wait is for a new dialog with btnConfirm,
        // not for the sign-out dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        d.tapText("检查更新");
        d.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.tvContent)).getText().toString().contains("1.1"));
        offer.findViewById(R.id.btnConfirm).performClick();
        d.await(() -> !d.host.untaken.isEmpty()); // the finished download opened
        // This download's file name is read from the first untaken intent, and here it only has to
        // start with "telvanex-".
        String name = d.host.untaken.get(0).getData().getLastPathSegment();
        assertTrue(name, name.startsWith("telvanex-"));
        downloadsShow(name);
    }

    private static String newer() throws Exception {
        // The server data with an "update" entry for version 1.1 and its download path.
        return data("update", new JSONObject().put("version", "1.1").put("path", "/download/we_android.apk").put("desc", "New look"));
    }

    /** The list of downloads, opened from the download notice, shows the finished download by its name. */
    private void downloadsShow(String name) throws Exception {
        // Sends the broadcast that a click on the download notice sends.
        d.app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        d.await(() -> d.host.top() instanceof DownloadListActivity);
        // The screen's texts are the failure message, so a missing name shows what was listed
        // instead.
        assertTrue(d.host.texts().toString(), d.host.texts().contains(name));
        assertTrue(d.host.texts().toString().contains(d.app.getString(R.string.download_success)));
    }
}
