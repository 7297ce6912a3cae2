/*
 * Checks sharing and picking a place with the device position fixed by the @Before method at
 * latitude 39.9087 and longitude 116.3975, from the network provider. One test shares the place
 * from a single chat with bob. It reads the JSON body bob receives, then opens the place from its
 * row in the chat. The other test opens the portal's place-picking function and reads the widget's
 * value. Both tests assert that the same coordinates come back.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.LocationInfoActivity;
import com.telvanex.main.activity.im.LocationShareActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.fragment.SelectLocationInfoWidget;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Sharing, viewing and picking a place. The device gives its position (Android's location
 * service); the map search has no server here (AMap stand-in), so the places offered are the
 * device's own position only.
 */
public class LocationTest extends ImTest {

    @Before
    public void devicePosition() {
        // Both permissions are granted so that the app's location permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // A last known fix on an enabled provider gives the app a position at once, with no update
        // to wait for.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void placeSharedInChatAndOpened() throws Exception {
        XMPPConnection bob = peer(BOB, "bob123");
        // Only chat-type messages are collected, so the shared place is the next packet.
        PacketCollector toBob = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        String portal = MappManager.getInstance(app).getPortalMapp().getAppId();
        final Activity chat = host.launch(new Intent(app, ChatSingleActivity.class).putExtra("chat_id", BOB)
                .putExtra("chat_name", "Bob Li").putExtra("key_app_id", portal));
        host.run(100);
        // btnUpArrow opens the extra menu that holds the place item.
        chat.findViewById(R.id.btnUpArrow).performClick();
        host.run(100);
        // the menu's "place" item
        android.view.View item = find(chat.findViewById(R.id.menuVF), "位置");
        // Climbs from the found text to the cell that is a direct child of the AdapterView, since
        // performItemClick needs that cell and its position.
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (android.view.View) item.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        host.run(300);
        final Activity share = host.top();
        assertTrue(share.getClass().getName(), share instanceof LocationShareActivity);
        until("the device's place is offered", new Callable<Boolean>() {
            public Boolean call() {
                ListView places = share.findViewById(R.id.lvRecord);
                return places.getVisibility() == android.view.View.VISIBLE && places.getAdapter().getCount() > 0;
            }
        });
        // text_menu confirms the offered place, and the share screen finishes at once.
        share.findViewById(Utils.generateId("text_menu")).performClick();
        assertTrue(share.isFinishing());
        host.run(300); // the chosen place comes back to the chat as the share screen's result
        assertTrue(host.top() == chat);

        // The body is JSON: a type code, plus a data object holding the coordinates.
        JSONObject sent = new JSONObject(((Message) next(toBob)).getBody());
        assertEquals("map", sent.getString("wefafacode"));
        assertEquals(39.9087, sent.getJSONObject("data").getDouble("latitude"), 1e-6);
        assertEquals(116.3975, sent.getJSONObject("data").getDouble("longitude"), 1e-6);
        assertFalse("a place with no name has no title", sent.getJSONObject("data").has("title"));

        // the place in the chat opens the place screen
        final ListView lv = chat.findViewById(R.id.lvChatRecord);
        // A one-slot array lets the anonymous Callable keep the view it finds.
        final android.view.View[] place = new android.view.View[1];
        until("the place is in the chat", new Callable<Boolean>() {
            public Boolean call() {
                // Builds row views one by one until a row holds chatMap; the loop stops on the
                // first find.
                for (int i = 0; i < lv.getAdapter().getCount() && place[0] == null; i++) {
                    place[0] = lv.getAdapter().getView(i, null, lv).findViewById(R.id.chatMap);
                }
                return place[0] != null;
            }
        });
        place[0].performClick();
        host.run(200);
        assertTrue(host.top().getClass().getName(), host.top() instanceof LocationInfoActivity);
    }

    @Test
    public void placePickedForForm() throws Exception {
        final Activity a = openPortal("w_selectlocation");
        until("the device's place is chosen", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return fragment(a, SelectLocationInfoWidget.class).getValue() != null;
                } catch (NullPointerException nothingChosenYet) {
                    return false;
                }
            }
        });
        // The picked value uses the keys lat and lng, not the latitude and longitude of the chat
        // message.
        JSONObject value = (JSONObject) fragment(a, SelectLocationInfoWidget.class).getValue();
        assertEquals(39.9087, value.getDouble("lat"), 1e-6);
        assertEquals(116.3975, value.getDouble("lng"), 1e-6);
    }
}
