/*
 * Exercises the settings screen reached from the 我 tab, and the new-message notice preferences,
 * with every test starting signed in. Results are read back from the stored settings, from the
 * account row behind AccountProvider, from the message table and from the cache directory.
 * openSettings is the shared way in, confirmRow handles rows that ask for confirmation, and
 * accountColumn reads one column of the current account's row.
 */
package com.telvanex.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.widget.WeBack;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.account.Device;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.NewMsgNoticeActivity;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.xmppex.ImMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings screen (update check, clean-ups, logout) reached from "我", and the
 * new-message notification preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Device d;

    @Before
    public void setUp() throws Exception {
        d = new Device();
        d.signIn("alice@example.com", "alice123");
    }

    @After
    public void tearDown() throws Exception {
        d.stop();
    }

    private void openSettings() throws Exception {
        d.tapText("我");
        d.host.top().findViewById(R.id.settingLayout).performClick();
        // 退出登录 is awaited as the sign that the settings screen is up, because callers tap its rows
        // right after.
        d.awaitText("退出登录");
    }

    /** Taps a row, then the confirming button of the sheet it opens. */
    private void confirmRow(String row) throws Exception {
        d.tapText(row);
        // The latest dialog is taken as the sheet the row just opened, so this only fits rows that
        // open a sheet with a submitClear button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.submitClear).performClick();
        d.host.run(200);
    }

    private String accountColumn(String column) {
        // The current login's JID is appended to CONTENT_URI_ACCOUNT, so the row read belongs to
        // the account that is signed in.
        Uri uri = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, AppManager.getLoginSettings().getJid());
        try (Cursor c = d.app.getContentResolver().query(uri, null, null, null, null)) {
            // With no row for the account the test fails here, and try-with-resources closes the
            // cursor on either path.
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(column));
        }
    }

    @Test
    public void updateCheckThenLogout() throws Exception {
        openSettings();
        d.tapText("检查更新");
        d.awaitToast(d.app.getString(R.string.txt_msg_no_update));
        confirmRow("退出登录");
        d.awaitView("login_button");
        // Logout is shown by KEY_ISLOGIN turning false and key_end_type being stored as "01".
        assertFalse(d.settings().getBoolean("KEY_ISLOGIN"));
        assertEquals("01", d.settings().getString("key_end_type"));
    }

    /** 会话和通知 opens the new-message notification settings. */
    @Test
    public void chatAndNoticesOpensNoticeSettings() throws Exception {
        openSettings();
        d.tapText("会话和通知");
        d.await(() -> d.host.top() instanceof NewMsgNoticeActivity);
        assertTrue(d.host.top().findViewById(R.id.tbVoice).isShown());
    }

    /** 关于 on the portal: a header with its title and back, and 检查新版本 asks the server. */
    @Test
    public void aboutChecksForUpdate() throws Exception {
        d.open("w_about");
        assertTrue(d.host.texts().contains("关于"));
        d.tapText("检查新版本");
        d.awaitToast(d.app.getString(R.string.txt_msg_no_update));
        // The header's back control is found by type rather than by id, so the whole decor view is
        // searched for a visible WeBack.
        back(d.host.top().getWindow().getDecorView()).performClick();
        d.await(() -> d.host.top() instanceof ContextCloudActivity);
    }

    /** The header's back of a portal screen. */
    private static View back(View v) {
        // The search is depth-first and checks children before the node itself. A view that is not
        // a ViewGroup skips the loop, so only its own WeBack check runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = back(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof WeBack && v.isShown() ? v : null;
    }

    @Test
    public void clearChatRecordsAndCache() throws Exception {
        SQLiteManager db = WeApp.getComponent().getSQLiteManager();
        ImMessage m = new ImMessage("m1");
        m.setMsgBareId("10002-100001@im.example.com");
        m.setMsgText("hello");
        db.save(ImMessageDao.class, m);
        // A 2048-byte file in tmp gives the cache a non-zero size, so the file being gone and the
        // label reading 0MB afterwards both come from the clean-up.
        File cached = new File(DirManager.getInstance(d.app).getPath("tmp"), "cached.bin");
        Files.write(cached.toPath(), new byte[2048]);
        openSettings();

        confirmRow("清空聊天记录");
        // The seeded message m1 must be among the rows removed, which leaves an ImMessageDao count
        // of 0.
        assertEquals(0, db.getCount(ImMessageDao.class, null, null));
        confirmRow("清理缓存");
        d.awaitToast(d.app.getString(R.string.txt_clear_success));
        assertFalse(cached.exists());
        assertEquals("0MB", ((TextView) d.view("setting_cache_size")).getText().toString());
    }

    @Test
    public void noticePreferencesAreKept() throws Exception {
        d.open("w_settingnotice");
        View detail = d.view("msg_detail");
        assertTrue(detail.isShown());
        d.tap("new_msg_notice");
        // Turning off new_msg_notice hides msg_detail, stores false under KEY_MSG_NOTICE_PROMPT
        // and stores "0" in the account's msg_notice_prompt column.
        assertFalse(detail.isShown());
        assertFalse(d.settings().getBoolean("KEY_MSG_NOTICE_PROMPT"));
        assertEquals("0", accountColumn("msg_notice_prompt"));

        // The first screen is finished so that top() after the next open is the new-message notice
        // screen.
        d.host.top().finish();
        d.open("w_newmsgnotice");
        d.host.top().findViewById(R.id.tbVoice).performClick();
        d.host.run(100);
        // A single tbVoice click is checked in three stores: the settings, the login settings
        // object and the account row.
        assertFalse(d.settings().getBoolean("KEY_VOICE_PROMPT"));
        assertFalse(AppManager.getLoginSettings().isVoicePrompt());
        assertEquals("0", accountColumn("voice_prompt"));
    }
}
