/*
 * Stores friend group names in im_friendgroups, one row per group, with groupname as the key. Both
 * mapping directions carry only the group name, so a WeContactGroup round-trips through its name
 * alone.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.model.WeContactGroup;

public class ImWeContactGroupDao extends BaseDao {

    /**
     * 数据库表名称常量
     */
    public static final String TABLE_NAME = "im_friendgroups";

    /**
     * 构造函数
     *
     * @param db
     */
    public ImWeContactGroupDao(SQLiteDatabase db) {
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
        return "groupname=?";
    }

    @Override
    protected String[] getPKArgs(Object object) {
        // Returns null for a null or non-WeContactGroup argument. Otherwise it returns the single
        // groupname bound to the one placeholder in getPKClause.
        String[] args = null;
        if (object != null && object instanceof WeContactGroup) {
            args = new String[] { ((WeContactGroup) object).getGroupName() };
        }
        return args;
    }

    @Override
    protected Object convert(Cursor cursor) {
        // The group is rebuilt from its name column only.
        WeContactGroup contactGroup = new WeContactGroup(
                cursor.getString(cursor.getColumnIndex("groupname")));
        return contactGroup;
    }

    @Override
    protected ContentValues convert(Object object) {
        ContentValues values = null;
        if (object != null && object instanceof WeContactGroup) {
            WeContactGroup contactGroup = (WeContactGroup) object;
            values = new ContentValues();
            // Only groupname is written; any other state on the group object is not stored.
            values.put("groupname", contactGroup.getGroupName());
        }
        return values;
    }
}
