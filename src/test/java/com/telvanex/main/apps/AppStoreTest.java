package com.telvanex.main.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * The app store. The list of others' apps shows each app with its buy state from the
 * server; an app opens on its detail page, whose footer shows that user's collect and buy state;
 * the detail opened with no app id shows the server's error.
 */
public class AppStoreTest extends SessionTest {

    @Test
    public void appListOpensTheDetailWithTheUsersStates() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity list = s.openFromWorkbench("已购应用");
        s.assertShows("Stock count");
        View row = s.row("Stock count");
        assertTrue(Session.texts(row).contains("购买"));
        assertFalse(Session.texts(row).contains("已购"));

        row.performClick();
        assertTrue(s.until(() -> s.host.top() != list));
        s.assertShows("Stock count"); // the detail of the app tapped
        s.assertShows("已收藏");
        assertTrue(s.host.texts().contains("购买"));
        assertFalse(s.host.texts().contains("使用"));

        // opened with no app id, the detail has no app to show
        s.openFromWorkbench("应用详情");
        assertTrue(s.toasted("no such app"));
        assertFalse(s.host.texts().contains("Stock count"));
    }
}
