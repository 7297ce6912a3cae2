/*
 * Runs a micro-app through the framework under Robolectric. Before each test, a loopback HTTP
 * server starts on a free port, the settings' server address is pointed at it, a constant named
 * PRICE is registered, and the app's XML is parsed and added to the app manager. Each test opens a
 * function in the framework's activity with an intent, idles the main looper so posted work
 * finishes, and finds the inflated views by their generated ids. The server queues the path and
 * body of each request it receives, and tests read that queue. After each test the server is
 * stopped and the app is removed, so every test starts from the same registration.
 */
package com.telvanex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.wheel.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A micro-app run by the framework: its XML parsed and registered, its root function opened in the
 * framework's activity and inflated into views, its data source shown in a list, a form submitted
 * to the server by a click, its style sheet and an expression applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class MappEngineTest {

    /**
     * Used in the XML's appid, in the intent that opens the app, and when removing the app after
     * each test.
     */
    static final String APP_ID = "testapp";

    /**
     * The root function "home" carries a data source whose rows are written inline, an expression
     * over PRICE, and a template. In the template, "note" has both a class and an inline style,
     * "save" submits data source 500 with the typed value of "name", and the list binds the
     * "people" rows by data source name. The style sheet starts with a comment and has one rule
     * with two selectors.
     */
    static final String XML = "<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\">"
            + "<basicinfo><appid>" + APP_ID + "</appid><apptype>business</apptype><approotid>home</approotid>"
            + "<appversion>1</appversion><appthemeid>none</appthemeid></basicinfo>"
            + "<style>/* page */ .title, .headline {color:#ff0000;font-size:20px;} .row{color:#0000ff;}</style>"
            + "<function><functionid>home</functionid><needlogin>false</needlogin>"
            + "<dsitem><dsid>101</dsid><dsname>people</dsname>"
            + "<dsvalue>{\"returncode\":\"0000\",\"data\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"}]}</dsvalue></dsitem>"
            + "<expression id=\"total\">{constvalue:PRICE}*2</expression>"
            + "<template>"
            + "<text id=\"title\" class=\"title\">Hello Mapp</text>"
            + "<text id=\"note\" class=\"title\" style=\"color:#00ff00\">Note</text>"
            + "<text id=\"total\">{expvalue:total}</text>"
            + "<input-text id=\"name\"/>"
            + "<text id=\"save\">Save<click type=\"submit\" target=\"blank\"><dsid>500</dsid>"
            + "<params><paramitem><paramname>name</paramname><paramvalue>{controlvalue:name}</paramvalue></paramitem></params>"
            + "</click></text>"
            + "<list id=\"people\"><dsname>people</dsname><listitem><text id=\"row\" class=\"row\">{dsvalue:name}</text></listitem></list>"
            + "</template></function></mapp>";

    /**
     * Created fresh in each setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Each entry is {path, body}. The server's thread adds entries and the test thread reads them,
     * so a blocking queue lets a test wait for a request that is still in flight.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request is recorded before the reply is sent, so a test that receives the
                // reply can already find its request in the queue.
                requests.add(new String[]{exchange.getRequestURI().getPath(), read(exchange.getRequestBody())});
                // A success code, empty data, and the message "saved", which clickSubmitsForm
                // expects to see as a toast.
                byte[] reply = "{\"returncode\":\"0000\",\"msg\":\"saved\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
                // The length is known exactly, so the reply is sent with a fixed Content-Length.
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        InetSocketAddress address = server.getAddress();
        SettingsManager.getInstance(RuntimeEnvironment.getApplication())
                .setValue("KEY_SERVER", "http://" + address.getHostString() + ":" + address.getPort());
        // PRICE 21 feeds the expression "total" (21*2 = 42) and the text "Off 21%".
        ConstManager.getInstance(RuntimeEnvironment.getApplication()).addConst("PRICE", "21");

        // The app must be parsed and registered before any test opens one of its functions.
        Mapp mapp = MappParser.parseMapp(Utils.getXmlPullParser(XML));
        MappManager.getInstance(RuntimeEnvironment.getApplication()).addMapp(mapp);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
        // Removing the app lets the next test's setUp register it again from the XML.
        MappManager.getInstance(RuntimeEnvironment.getApplication()).removeMapp(APP_ID);
    }

    /**
     * Opens the root function through the same extras the framework reads: the app id, the root
     * function's id, and the FUNCTION activity type. setup() takes the activity through create,
     * start and resume, and idling the main looper then runs the work it posted, so the template's
     * views exist on return.
     */
    private BaseActivity openRootFunction() {
        MappManager mappManager = MappManager.getInstance(RuntimeEnvironment.getApplication());
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, APP_ID);
        data.putString(MappManager.KEY_FUNID, mappManager.getAppRoot(APP_ID).getFunctionid());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString());
        intent.putExtra(MappManager.KEY_DATA, data);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Looks a view up by the number Utils.generateId gives for a template's string id. The
     * assertion message names the id when no view is found.
     */
    private static <T extends View> T view(BaseActivity activity, String id) {
        T view = activity.findViewById(Utils.generateId(id));
        assertNotNull("no view " + id, view);
        return view;
    }

    @Test
    public void rootTemplateInflatedWithTextsAndClassStyles() {
        // The root function id comes from the approotid in basicinfo.
        assertEquals("home", MappManager.getInstance(RuntimeEnvironment.getApplication()).getAppRoot(APP_ID).getFunctionid());
        BaseActivity activity = openRootFunction();

        TextView title = view(activity, "title");
        assertEquals("Hello Mapp", title.getText().toString());
        // the rule of selector ".title" (one of two selectors of the rule)
        assertEquals(Color.RED, title.getCurrentTextColor());
        // The style's 20px is compared with 20 dip converted for this display. The 0.5 tolerance
        // covers rounding in the conversion.
        float px20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        assertEquals(px20, title.getTextSize(), 0.5f);

        // the inline style comes after the class rule and wins for the same property
        TextView note = view(activity, "note");
        // The color comes from the inline style, while the size still comes from the class rule,
        // so the two sources merge property by property.
        assertEquals(Color.GREEN, note.getCurrentTextColor());
        assertEquals(px20, note.getTextSize(), 0.5f);
    }

    @Test
    public void expressionEvaluatedThroughMappUtils() {
        BaseActivity activity = openRootFunction();
        // {expvalue:total} = {constvalue:PRICE}*2 with PRICE 21
        assertEquals("42", ((TextView) view(activity, "total")).getText().toString());

        // The title view is also a Mapp.IDefine. Its component gives replaceFormula the context it
        // needs to resolve placeholders.
        Component component = ((Mapp.IDefine) view(activity, "title")).getComponent();
        // The record supplies {dsvalue:age}. With age 20, "20>=18" gives "true", and with age 10,
        // "10>=18" gives "false".
        assertEquals("true", MappUtils.replaceFormula("{dsvalue:age}>=18", component, activity, null, record("age", "20")));
        assertEquals("false", MappUtils.replaceFormula("{dsvalue:age}>=18", component, activity, null, record("age", "10")));
    }

    @Test
    public void dataSourceRowsFromXmlShownInList() {
        BaseActivity activity = openRootFunction();
        // The list element may wrap its ListView in other views, so the tree is searched for the
        // first one.
        ListView listView = find(view(activity, "people"), ListView.class);
        assertNotNull("the list has no list view", listView);
        ListAdapter adapter = listView.getAdapter();

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only items that are JSON records are counted as rows; items of any other type are
            // skipped.
            if (adapter.getItem(i) instanceof JSONObject) {
                // Passing a null convertView makes the adapter build a new row, which is then
                // searched for the template's "row" text.
                View row = adapter.getView(i, null, listView);
                TextView text = row.findViewById(Utils.generateId("row"));
                rows.append(text.getText()).append(';');
                assertEquals(Color.BLUE, text.getCurrentTextColor());
            }
        }
        assertEquals("Ann;Bob;", rows.toString());
        // The data source already holds its rows in the XML, so showing the list must not send
        // anything to the server.
        assertTrue("no request for a data source that carries its rows", requests.isEmpty());
    }

    @Test
    public void clickSubmitsForm() throws Exception {
        BaseActivity activity = openRootFunction();
        EditText name = view(activity, "name");
        // The click's parameter is {controlvalue:name}, so it picks up this text at the moment of
        // the click.
        name.setText("Zoe");

        view(activity, "save").performClick();

        // Waits up to 10 seconds for the submit to reach the server, and gets null if it never
        // arrives.
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("the form was not submitted", request);
        assertEquals("/interface/dataaccess", request[0]);
        // The body is read as a URL-encoded form.
        Map<String, String> form = form(request[1]);
        assertEquals("500", form.get("dsid"));
        assertEquals(APP_ID, form.get("appid"));
        // The "parameters" field is itself a JSON object, with one entry for each paramitem.
        assertEquals("Zoe", new JSONObject(form.get("parameters")).getString("name"));

        // Idling the looper runs the main-thread work that follows the server's reply, which shows
        // its msg as a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps JSONObject's checked exception, so the helper can be used inline in an assertion.
     */
    private static JSONObject record(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches depth first, parent before children, and returns the first view of the type, which
     * may be the root itself, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads until read returns 0 or -1, which means end of stream here, then decodes the whole
     * body as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Splits each pair at its first '=' and URL-decodes both halves. If a key repeats, its last
     * value wins.
     */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /**
     * A newer version of the app: a value with a percent sign beside its placeholder, a tab row
     * with a divider between its tabs, and a timed carousel whose data source has no rows.
     */
    @Test
    public void percentValueTabsWithDividerAndEmptyCarouselShown() {
        // The three placeholders are the function id, the text id and the text, so each call makes
        // a one-text function.
        String fn = "<function><functionid>%s</functionid><needlogin>false</needlogin><template><text id=\"%s\">%s</text></template></function>";
        // Registers version 2 under the same APP_ID. Its root holds a text with a percent sign, a
        // timed carousel over a data source with no rows, and two tabs separated by a line. The
        // tabs open "news" and "mail", which are defined at the end of the XML.
        MappManager.getInstance(RuntimeEnvironment.getApplication()).addMapp(MappParser.parseMapp(Utils.getXmlPullParser(
                "<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\"><basicinfo><appid>" + APP_ID + "</appid><apptype>business</apptype>"
                + "<approotid>home</approotid><appversion>2</appversion><appthemeid>none</appthemeid></basicinfo><style/>"
                + "<function><functionid>home</functionid><needlogin>false</needlogin>"
                + "<dsitem><dsid>102</dsid><dsname>banners</dsname><dsvalue>{\"returncode\":\"0000\",\"data\":[]}</dsvalue></dsitem>"
                + "<template><text id=\"rate\">Off {constvalue:PRICE}%</text>"
                + "<slides type=\"dynamic\" timer=\"5\"><dsname>banners</dsname><slideitem><img id=\"banner\"/></slideitem></slides>"
                + "<tabs><tabitem><text>News</text><click type=\"function\"><functionid>news</functionid></click></tabitem><line/>"
                + "<tabitem><text>Mail</text><click type=\"function\"><functionid>mail</functionid></click></tabitem></tabs>"
                + "</template></function>"
                + String.format(fn, "news", "news_page", "News page") + String.format(fn, "mail", "mail_page", "Mail page") + "</mapp>")));
        BaseActivity activity = openRootFunction();

        // The percent sign right after the placeholder is kept as it is: "Off " + 21 + "%".
        assertEquals("Off 21%", ((TextView) view(activity, "rate")).getText().toString());
        // the pager keeps the page next to the shown one, so the second tab's page is there
        assertEquals("Mail page", ((TextView) view(activity, "mail_page")).getText().toString());
    }

    @Test
    public void timeAndDateControlsShowTheirValues() {
        // This test uses a separate app, "timeapp", removed in the finally block so it does not
        // carry over into other tests.
        MappManager mappManager = MappManager.getInstance(RuntimeEnvironment.getApplication());
        mappManager.addMapp(MappParser.parseMapp(Utils.getXmlPullParser(
                "<mapp xmlns=\"http://im.fafacn.com/namespace/mapp\">"
                + "<basicinfo><appid>timeapp</appid><apptype>business</apptype><approotid>home</approotid>"
                + "<appversion>1</appversion><appthemeid>none</appthemeid></basicinfo>"
                + "<style>.t{color:#000000;}</style>"
                + "<function><functionid>home</functionid><needlogin>false</needlogin><template>"
                + "<input-time id=\"start\">10:30:00</input-time>"
                + "<datetime id=\"day\" format=\"yyyy-MM-dd\">2020-05-06</datetime><selecttime id=\"pick\"/>"
                + "</template></function></mapp>")));
        try {
            // The same steps as openRootFunction, but for "timeapp".
            Bundle data = new Bundle();
            data.putString(MappManager.KEY_APPID, "timeapp");
            data.putString(MappManager.KEY_FUNID, "home");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
            intent.putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString());
            intent.putExtra(MappManager.KEY_DATA, data);
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("10:30:00", ((TextView) view(activity, "start")).getText().toString());
            assertEquals("2020-05-06", ((TextView) view(activity, "day")).getText().toString());

            // the time wheels show the hour and minute that the picker gives, before and after a turn
            View pick = view(activity, "pick");
            // Collected depth first. The assertions below take the first wheel as the hour and the
            // second as the minute.
            List<WheelView> wheels = new ArrayList<>();
            collectWheels(pick, wheels);
            Calendar value = Calendar.getInstance();
            // The picker's value is a Date, read through a Calendar in the default time zone.
            value.setTime((Date) ((IValueGetter) pick).getValue());
            assertEquals(wheels.get(0).getCurrentItem(), value.get(Calendar.HOUR_OF_DAY));
            assertEquals(wheels.get(1).getCurrentItem(), value.get(Calendar.MINUTE));
            // Turning the wheels to 23 and 59 must change the value the picker reports to 23:59.
            wheels.get(0).setCurrentItem(23);
            wheels.get(1).setCurrentItem(59);
            value.setTime((Date) ((IValueGetter) pick).getValue());
            assertEquals(23, value.get(Calendar.HOUR_OF_DAY));
            assertEquals(59, value.get(Calendar.MINUTE));
        } finally {
            mappManager.removeMapp("timeapp");
        }
    }

    /**
     * Stops at a WheelView without looking inside it, and goes through every child of other groups
     * in order.
     */
    private static void collectWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
