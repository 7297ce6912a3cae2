/*
 * Checks that a cached JSON result saved through WeCacheHelper can be read back with an equal key
 * built separately, and that a key with another request body finds nothing. A SQLiteManager over a
 * test database built from the schema XML is constructed first, and its reference is not kept. The
 * save runs on another looper, so the test drains it before reading.
 */
package com.telvanex.core.cache.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telvanex.core.cache.data.core.WeCache;
import com.telvanex.core.cache.data.core.WeCacheKey;
import com.telvanex.core.database.DBHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeCacheHelperTest {

    /** Writes go to the manager's own thread: wait until it has run them. */
    private static void awaitWrites() {
        // Idles only the looper whose thread has the write thread's name, running its queued
        // writes; without this the read could run before the save.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("DB Write Thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void cachedResultStoredAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SQLiteManager(new DBHelper.Builder().setContext(context).setDbname("cache_test.db")
                .setParser(context.getResources().getXml(R.xml.db_init)).build());
        WeCacheHelper helper = WeCacheHelper.getInstance(context);
        WeCacheKey key = new WeCacheKey("", "{\"dsid\":\"27\"}");
        // Nothing is cached before the save.
        assertNull(helper.query(key));

        helper.save(new WeCache(key, "{\"returncode\":\"0000\",\"data\":[1,2]}"));
        awaitWrites();

        // A new key object with the same strings: the lookup depends on the key's values, not its
        // identity.
        JSONObject cached = helper.query(new WeCacheKey("", "{\"dsid\":\"27\"}"));
        assertEquals("0000", cached.getString("returncode"));
        assertEquals(2, cached.getJSONArray("data").length());
        // A different body must miss.
        assertNull(helper.query(new WeCacheKey("", "{\"dsid\":\"28\"}")));
    }
}
