/*
 * Keeps one version string per item name in the versions table. saveVersion packs an item and its
 * version into a two-element list for SQLiteManager.save, and getVersion reads the version column
 * back through querySingle, giving "" when nothing is found.
 */
package com.telvanex.main.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;

import java.util.ArrayList;
import java.util.List;

public class VersionDao extends BaseDao {

    public VersionDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "versions";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected String getPKClause() {
        return null;
    }

    @Override
    protected String[] getPKArgs(Object data) {
        return null;
    }

    @Override
    protected Object convert(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("version"));
    }

    @Override
    protected ContentValues convert(Object o) {
        return null;
    }

    /**
     * Saves an (item, version) pair: updates the existing row for the item, or inserts one.
     */
    @Override
    public void save(List<?> list) throws SQLException {
        // A null or empty list does nothing. A list with fewer than two elements fails at get(1)
        // with IndexOutOfBoundsException.
        if (list == null || 0 == list.size()) {
            return;
        }
        // Unchecked cast. Element 0 is the item and element 1 the version, the order saveVersion
        // uses.
        List<String> list2 = (List<String>) list;
        ContentValues cv = new ContentValues(2);
        cv.put("item", list2.get(0));
        cv.put("version", list2.get(1));

        SQLiteDatabase db = getSQLiteDatabase();
        // update returns the number of rows changed, and 0 means no row has this item yet, so the
        // same values are inserted. For example, saving ("config", "3") inserts a row, and saving
        // ("config", "4") then updates it.
        int ret = db.update(TABLE_NAME, cv, "item=?", new String[]{list2.get(0)});
        if (ret == 0) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static String getVersion(SQLiteManager sqm, String item) {
        Object o = sqm.querySingle(VersionDao.class, "item=?", new String[]{item});
        return null == o ? "" : o.toString();
    }

    public static void saveVersion(SQLiteManager sqm, String item, String version) {
        List<String> list = new ArrayList<String>();
        list.add(item);
        list.add(version);
        sqm.save(VersionDao.class, list);
    }
}
