/*
 * Stores role codes as bare strings in the roles table. Each row holds one role_code, which is
 * both the whole payload and the key matched by "role_code=?".
 */
package com.telvanex.main.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;

public class RolesDao extends BaseDao {

    public RolesDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "roles";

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
        return "role_code=?";
    }

    /**
     * Binds the object itself as the key when it is a String; anything else, including null, gives
     * null.
     */
    @Override
    protected String[] getPKArgs(Object o) {
        String[] pks = null;
        if (null != o && o instanceof String) {
            pks = new String[1];
            pks[0] = (String) o;
        }
        return pks;
    }

    /**
     * Returns the role_code text of the current row as a plain String, not a model object.
     */
    @Override
    protected Object convert(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("role_code"));
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof String) {
            cv = new ContentValues();
            cv.put("role_code", (String) o);
        }
        return cv;
    }
}
