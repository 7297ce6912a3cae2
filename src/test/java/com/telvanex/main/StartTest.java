/*
 * Robolectric tests of the app's first start. They cover the launcher activity through the guide
 * to the login form, a login that reaches the portal's tabs with XMPP connected, a wrong password
 * reported by toast, and a saved login that cannot be restored once the server is gone. setUp
 * gives each test a new StubServer, resets the login and guide flags and empties the account
 * table. tearDown logs out, stops the host, clears AppManager and stops the server, in that order.
 * start() and login() drive the screens as a user would, and the tests then poll with
 * runUntilShown or the latest toast.
 */
package com.telvanex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.MainActivity;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start from the launcher, login through the LOGIN widget, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set in setUp and released in tearDown for every test, so no test sees another's server or
     * host.
     */
    private StubServer server;
    private WeApp app;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        // Both ports are passed as 0 directly, unlike AppStart, so no system property affects them
        // here.
        server = StubServer.start(null, 0, 0);
        app = (WeApp) RuntimeEnvironment.getApplication();
        SettingsManager settings = WeApp.getComponent().getSettings();
        settings.setValue("KEY_SERVER", server.baseUrl());
        settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
        settings.setValue("KEY_ISLOGIN", false); // as on a new install: the app's singletons outlive a test
        // Resetting the guide flag makes a test that starts the launcher see the guide pages;
        // tests that skip the guide set it back to true before start().
        settings.setValue("key_is_guide", false);
        host = new AndroidHost(app, WeCoreService.class, MainService.class);
        // Deleting every row of the account table removes accounts an earlier test saved, so a
        // start never finds a stored login unless the test made one.
        app.getContentResolver().delete(AccountProvider.CONTENT_URI_ACCOUNT, null, null);
    }

    @After
    public void tearDown() throws Exception {
        // A test may end before MainService exists, hence the null check; loginout runs before
        // host.stop so the service is still there when it is called.
        if (MainService.getService() != null) {
            MainService.getService().loginout();
        }
        host.stop();
        // AppManager is cleared through a static call, so its state would otherwise carry one
        // test's signed-in user into the next.
        AppManager.clearup();
        server.stop();
    }

    /**
     * Launches the activity explicitly by component, without the launcher category AppStart adds,
     * then runs the app for 1000 ms so startup work can settle.
     */
    private void start(Class<? extends Activity> activity) throws Exception {
        host.launch(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, activity)));
        host.run(1000);
    }

    /**
     * Fills the account and password fields found through Utils.generateId and clicks the login
     * button without waiting; callers follow it with runUntilShown or a toast poll.
     */
    private void login(String account, String password) throws Exception {
        Activity top = host.top();
        ((EditText) top.findViewById(Utils.generateId("account"))).setText(account);
        ((EditText) top.findViewById(Utils.generateId("pwd"))).setText(password);
        top.findViewById(Utils.generateId("login_button")).performClick();
    }

    @Test
    public void launcherShowsGuideThenLogin() throws Exception {
        start(ContextCloudActivity.class);
        // the first start shows the guide; its last page opens the app
        ViewPager guide = (ViewPager) host.top().findViewById(R.id.vpGuide);
        // Jumps to the last page without smooth scrolling; with a four-page adapter the index is 4
        // - 1 = 3, and imgStart on that page leaves the guide.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        host.run(200);
        host.top().findViewById(R.id.imgStart).performClick();
        // Waits up to 10 s for the text this test treats as the login screen, and on failure
        // prints every text shown.
        assertTrue("login screen: " + host.texts(), host.runUntilShown("登录", 10000));
        assertEquals(ContextCloudActivity.class, host.top().getClass());
        assertTrue(host.top().findViewById(Utils.generateId("account")).isShown());
        assertTrue(host.top().findViewById(Utils.generateId("pwd")).isShown());
        // Leaving the guide must store key_is_guide as true, which is why setUp resets it to
        // false.
        assertTrue(SettingsManager.getInstance(app).getBoolean("key_is_guide"));
    }

    @Test
    public void loginReachesPortalWithTabs() throws Exception {
        // With the guide marked as seen, the launcher activity shows the login widget at once, so
        // login() finds its fields right after start().
        SettingsManager.getInstance(app).setValue("key_is_guide", true);
        start(ContextCloudActivity.class);
        login("alice@example.com", "alice123");
        // The wait is 20 s, twice the login screen's, because it covers the login request and the
        // start of the portal.
        assertTrue("portal: " + host.texts(), host.runUntilShown("通讯录", 20000));
        for (String tab : new String[]{"消息", "工作台", "我"}) {
            assertTrue(tab, host.texts().contains(tab));
        }
        // A null from findViewById shows the login button has left the top activity's view tree,
        // not merely been hidden.
        assertEquals(null, host.top().findViewById(Utils.generateId("login_button")));
        assertTrue(SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN"));
        assertTrue(MainService.getService().isXmppConnected());
        assertEquals("10001-100001@im.example.com", AppManager.getInstance(app).getBareAddress());
    }

    @Test
    public void wrongPasswordShowsMainActivityError() throws Exception {
        SettingsManager.getInstance(app).setValue("key_is_guide", true);
        // MainActivity is started directly instead of the launcher activity; with nobody signed in
        // it must show the login screen too.
        start(MainActivity.class);
        assertTrue("login screen: " + host.texts(), host.runUntilShown("登录", 10000));
        login("bob@example.com", "not-bobs");
        // The expected text comes from the app's own string resource, so the comparison follows
        // the app's language.
        String error = app.getString(R.string.txt_account_or_pwd_error);
        // Polls in 100 ms steps for up to 10 s because the toast appears only after the server
        // answers; error.equals also copes with a null latest toast.
        long end = System.currentTimeMillis() + 10000;
        while (!error.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A refused login must leave KEY_ISLOGIN false, as setUp set it.
        assertFalse(SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN"));
        assertTrue(host.top().findViewById(Utils.generateId("login_button")).isShown());
    }

    /** A saved login restored at the next start while its server can't be reached ends on the login screen. */
    @Test
    public void restoreWithoutTheServerShowsLogin() throws Exception {
        SettingsManager.getInstance(app).setValue("key_is_guide", true);
        start(MainActivity.class);
        assertTrue("login screen: " + host.texts(), host.runUntilShown("登录", 10000));
        login("alice@example.com", "alice123");
        assertTrue("portal: " + host.texts(), host.runUntilShown("通讯录", 20000));

        // Unlike setUp, nothing here empties the account table, so whatever the first login stored
        // is still there for the second start to restore while the server is down.
        MainService.getService().loginout();
        AppManager.clearup();
        server.stop();
        start(MainActivity.class);
        assertTrue("login screen: " + host.texts(), host.runUntilShown("登录", 10000));
        // The failed restore must leave the app signed out and not merely showing the login form.
        assertFalse(SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN"));
    }
}
