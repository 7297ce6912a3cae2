/*
 * Runs micro-app functions from one app description, STORE, which setUp reinstalls in MappManager
 * before each test. openStore launches BaseActivity as a FUNCTION screen for one function of that
 * app, then runs the host briefly so the list's data source can load. tapRow finds a row by its
 * text and clicks it. Each test then checks what followed: another app's screen, a toast, a dial
 * intent, or rows served again once the server is gone.
 */
package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;

import org.junit.Before;
import org.junit.Test;

/**
 * A micro-app's function run against the server. Its lists come from data sources (and
 * from the request cache when the server is gone), a business click fetches another app's XML from
 * the server and starts that app, and a native click hands on to the device.
 */
public class MappPlatformTest extends SessionTest {

    /**
     * Three functions, each a list fed by the data source of the same name, whose {dsvalue:...}
     * placeholders are filled from each row's fields. The mine and others rows pass their appid to
     * a business click. The contacts rows pass their mobile number to the Native_Tel native click.
     */
    static final String STORE = "<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\"><basicinfo><appid>store</appid>"
            + "<apptype>business</apptype><approotid>mine</approotid><appversion>1</appversion></basicinfo><style/>"
            + fn("mine", "3023", "<text>{dsvalue:appname}</text><click type=\"business\"><params><paramitem><paramname>appid"
            + "</paramname><paramvalue>{dsvalue:appid}</paramvalue></paramitem></params></click>")
            + fn("others", "3026", "<text>{dsvalue:appname}</text><click type=\"business\"><params><paramitem><paramname>appid"
            + "</paramname><paramvalue>{dsvalue:appid}</paramvalue></paramitem></params></click>")
            + fn("contacts", "3016", "<text>{dsvalue:ContactUser}</text><click type=\"native\"><functionid>Native_Tel</functionid>"
            + "<params><paramitem><paramname>tel</paramname><paramvalue>{dsvalue:ContactMobile}</paramvalue></paramitem></params></click>")
            + "</mapp>";

    /**
     * Uses the one id as function id, list id and data-source name, so tapRow can find the list by
     * the function id, while dsid picks the source. For example, fn("mine", "3023", item) yields a
     * list "mine" fed by data source 3023.
     */
    private static String fn(String id, String dsid, String item) {
        return "<function><functionid>" + id + "</functionid><template><list id=\"" + id + "\"><dsname>" + id + "</dsname><listitem>"
                + item + "</listitem></list></template><dsitem><dsname>" + id + "</dsname><dsid>" + dsid + "</dsid></dsitem></function>";
    }

    @Before
    public void setUp() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        // Removing first means addMapp always installs this exact description, whatever an earlier
        // test left behind.
        MappManager.getInstance(s.app).removeMapp("store");
        MappManager.getInstance(s.app).addMapp(Utils.getXmlPullParser(STORE));
    }

    private Activity openStore(String functionId) throws Exception {
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, "store");
        data.putString(MappManager.KEY_FUNID, functionId);
        // The bundle names the app and function to show, and the activity type tells BaseActivity
        // to render a function screen.
        Activity a = s.host.launch(new Intent(s.app, BaseActivity.class)
                .putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString())
                .putExtra(MappManager.KEY_DATA, data));
        // Runs the host for 200 so the data source's request can finish before rows are read.
        s.host.run(200);
        return a;
    }

    private void tapRow(Activity a, String listId, String text) throws Exception {
        // The list's id attribute is turned into a view id, and a ListView is then searched for at
        // or below that view.
        ListView list = Session.find(a.findViewById(Utils.generateId(listId)), ListView.class);
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter instead of read from on-screen children, so
            // every adapter row is checked. The first row whose texts contain the given text is
            // clicked, and no match fails the test.
            View row = list.getAdapter().getView(i, null, list);
            if (Session.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void businessClickStartsTheAppTheServerSends() throws Exception {
        Activity store = openStore("mine");
        s.assertShows("Field sales");
        tapRow(store, "mine", "Field sales");

        // the app's XML came from the server (ds 9); its root function runs with its own data source
        assertTrue(s.until(() -> s.host.top() != store));
        assertNotNull(MappManager.getInstance(s.app).getMapp("m2001"));
        s.assertShows("Harbour Foods");
        assertTrue(s.host.texts().contains("Field sales"));
    }

    @Test
    public void appTheServerHasNoConfigurationForIsNotStarted() throws Exception {
        Activity store = openStore("others");
        s.assertShows("Stock count");
        tapRow(store, "others", "Stock count");

        // With no configuration for m2002 the click only toasts: the list stays on top and nothing
        // is stored under m2002.
        assertTrue(s.toasted("no such app"));
        assertSame(store, s.host.top());
        assertEquals(null, MappManager.getInstance(s.app).getMapp("m2002"));
    }

    @Test
    public void dataSourceShownFromCacheWhenTheServerIsGone() throws Exception {
        Activity first = openStore("mine");
        s.assertShows("Field sales");
        // The first screen is closed and allowed to finish before the server goes away. The second
        // open then has only the request cache to fill the list from.
        first.finish();
        s.host.run(100);
        s.serverGone();

        openStore("mine");
        s.assertShows("Field sales");
    }

    @Test
    public void nativeClickDialsTheRowsNumber() throws Exception {
        Activity contacts = openStore("contacts");
        s.assertShows("Lin Tao");
        tapRow(contacts, "contacts", "Lin Tao");

        // The native click should have started a dial intent whose tel: data is the tapped row's
        // ContactMobile value.
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertNotNull("nothing started", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000011", dial.getDataString());
    }
}
