package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;

import org.junit.Test;

/**
 * Job 39: building an app. A new app is created from its name and description and then counts
 * among the user's own; a test build of an app suggests the version after the last one built;
 * the commercial build is kept for members.
 */
public class BuildAppTest extends SessionTest {

    @Test
    public void createdAppCountsAmongTheUsersOwn() throws Exception {
        s = Session.signIn("dave@example.com", "dave123"); // has no app yet
        Activity guide = s.openFromWorkbench("创建应用");
        s.assertShows("体验版");
        ((EditText) s.view("appname")).setText("Tea shop"); // a name is letters, digits or _ only
        ((EditText) s.view("appdesc")).setText("Orders for the tea shop");
        s.view("saveapp").performClick();
        assertTrue(s.toasted(s.app.getString(R.string.txt_error_app_name)));
        assertSame(guide, s.host.top());

        ((EditText) s.view("appname")).setText("TeaShop");
        s.view("saveapp").performClick();
        assertTrue(s.until(() -> s.host.top() != guide));
        s.assertShows("我的门户");
        assertFalse(s.host.texts().contains("暂无数据"));
    }

    @Test
    public void testBuildSuggestsTheNextVersion() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Bundle app = new Bundle();
        app.putString("yun_appid", "m2001"); // last built: Android 1.0.3, iOS 1.0.1
        s.open("w_buildtest", app);
        assertTrue(s.until(() -> "4".equals(String.valueOf(((EditText) s.view("unit_android_test")).getHint()))));
        assertEquals("1", ((EditText) s.view("hunderd_android_test")).getHint().toString());
        assertEquals("0", ((EditText) s.view("decade_android_test")).getHint().toString());
        assertEquals("2", ((EditText) s.view("unit_ios_test")).getHint().toString());
    }

    @Test
    public void commercialBuildIsForMembersOnly() throws Exception {
        s = Session.signIn("alice@example.com", "alice123"); // a trial user
        s.openFromWorkbench("商业版");
        s.assertShows("开通会员后可编译商业版");
        assertNull(s.host.top().findViewById(Utils.generateId("btn_build_commerce")));
    }
}
