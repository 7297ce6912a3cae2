/*
 * Builds a version 1 database from the schema XML and queries it through SQLiteManager. One check
 * confirms the we_caches table exists in sqlite_master, and the other that im_message exists and
 * is empty. The assertions expect rawQuerySingle to return the first column's values as a list of
 * strings.
 */
package com.telvanex.core.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvanex.main.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHelperTest {

    @Test
    public void databaseBuiltFromSchemaXml() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper helper = new DBHelper.Builder().setContext(context).setDbname("schema_test.db").setVersion(1)
                .setParser(context.getResources().getXml(R.xml.db_init)).build();
        SQLiteManager manager = new SQLiteManager(helper);

        assertEquals(Arrays.asList("we_caches"), manager.rawQuerySingle(
                "select name from sqlite_master where type='table' and name=?", new String[]{"we_caches"}));
        // count(*) comes back as the string "0".
        assertEquals(Arrays.asList("0"), manager.rawQuerySingle("select count(*) from im_message", null));
    }
}
