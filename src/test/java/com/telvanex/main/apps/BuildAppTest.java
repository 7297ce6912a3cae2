package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/**
 * Building an app. A new app is created from its name, description and theme colour and
 * then is listed among the user's portals; a portal opens on its compile page, whose test build
 * suggests the version after the last one built and compiles it, the result coming from the
 * server while the compile-result page shows (the compile page then lists it as done, no longer
 * under way); the commercial build is kept for members. 应用管理's 第三方支付 sends the app's payment
 * settings, which the server keeps.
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

        s.tap("主题色");
        assertTrue(s.until(() -> s.host.top() != guide));
        s.view("color_save").performClick();
        assertTrue(s.until(() -> s.host.top() == guide));
        String color = ((TextView) s.view("appcolor")).getText().toString();
        assertTrue(color, color.startsWith("#"));

        ((EditText) s.view("appname")).setText("TeaShop");
        s.view("saveapp").performClick();
        assertTrue(s.until(() -> s.host.top() != guide));
        s.assertShows("TeaShop"); // 选择门户: the user's portals
        assertTrue(Session.texts(s.row("TeaShop")).contains(color));
        assertFalse(s.host.texts().contains("暂无数据"));
    }

    @Test
    public void testBuildCompilesTheNextVersion() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity compile = openCompilePage();
        s.tap("测试版");
        assertTrue(s.until(() -> s.host.top() != compile));
        assertTrue(s.until(() -> ((EditText) s.view("unit_android_test")).getHint() != null));
        String last = ((TextView) s.view("appvers_test")).getText().toString(); // 1.0.3 until built again
        assertEquals(String.valueOf(Integer.parseInt(last.substring(last.lastIndexOf('.') + 1)) + 1), ((EditText) s.view("unit_android_test")).getHint().toString());
        assertEquals("2", ((EditText) s.view("unit_ios_test")).getHint().toString());

        s.view("android_test").performClick();
        s.view("btn_build_test").performClick();
        s.assertShows("编译中");
        s.assertShows("编译成功"); // the server's result, as it comes

        openCompilePage(); // the compile done, its page lists no compile under way
        s.host.run(1000);
        assertFalse(s.host.texts().toString(), s.host.texts().contains("Android 编译中"));
    }

    private Activity openCompilePage() throws Exception {
        s.openFromWorkbench("选择门户");
        s.assertShows("Field sales"); // last built: Android 1.0.x, iOS 1.0.1
        View row = s.row("Field sales");
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        s.assertShows("测试版"); // the app's compile page
        return s.host.top();
    }

    @Test
    public void thirdPartyPaymentSettingsAreKept() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity manage = s.openFromWorkbench("应用管理");
        s.tap("第三方支付");
        assertTrue(s.until(() -> s.host.top() != manage));
        assertFalse(s.view("submitapply").isEnabled()); // both payments off

        s.view("weixin").performClick();
        assertTrue(s.view("submitapply").isEnabled());
        ((EditText) s.view("appid_weixin")).setText("wx0a1b2c");
        ((EditText) s.view("cusid_weixin")).setText("1900000109");
        ((EditText) s.view("secretkey_weixin")).setText("k3y");
        s.view("submitapply").performClick();
        assertTrue(s.until(() -> s.host.top() == manage));
        assertTrue(s.toasted(s.app.getString(R.string._txt_submit_success)));

        java.lang.reflect.Field data = StubServer.class.getDeclaredField("d");
        data.setAccessible(true);
        JSONObject kept = null;
        for (int i = 0; kept == null; i++) {
            JSONObject u = ((JSONObject) data.get(s.server)).getJSONArray("users").getJSONObject(i);
            if (u.optString("login_account").equals("alice@example.com")) kept = u.getJSONObject("thirdparty");
        }
        assertEquals("wx0a1b2c 1900000109 k3y", kept.getString("appid_weixin") + " " + kept.getString("cusid_weixin") + " " + kept.getString("secretkey_weixin"));
    }

    @Test
    public void commercialBuildIsForMembersOnly() throws Exception {
        s = Session.signIn("alice@example.com", "alice123"); // a trial user
        s.openFromWorkbench("商业版");
        s.assertShows("开通会员后可编译商业版");
        assertNull(s.host.top().findViewById(Utils.generateId("btn_build_commerce")));
    }
}
