/*
 * Stores plain attention ids as strings in we_staff_atten. Each row holds only atten_id, which
 * serves as both its value and its key, so reads return strings and writes accept strings.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;

public class WeStaffAttenDao extends BaseDao {

    public static final String TABLE_NAME = "we_staff_atten";

    public WeStaffAttenDao(SQLiteDatabase db) {
        super(db);
    }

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
        return "atten_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        // Any non-String object, including null, gives null key arguments.
        if (obj != null && (obj instanceof String)) {
            String attenId = (String) obj;
            return new String[]{attenId};
        }
        return null;
    }

    @Override
    protected Object convert(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("atten_id"));
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        if (obj != null && (obj instanceof String)) {
            cv = new ContentValues();
            String attenId = (String) obj;
            cv.put("atten_id", attenId);
        }
        return cv;
    }

}
