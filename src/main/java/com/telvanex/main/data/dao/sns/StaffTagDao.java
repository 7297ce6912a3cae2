/*
 * Maps tag records to and from rows of the staff_tag table, using tag_id alone as the key, so a
 * tag id identifies one row whatever login account it carries. Both converts cover the same five
 * columns and return null for any object that is not a tag.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.StafffTag;

public class StaffTagDao extends BaseDao {
    public static final String TABLE_NAME="staff_tag";
    public StaffTagDao(SQLiteDatabase sql) {
        super(sql);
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
        // The single placeholder is filled by the one-element array from getPKArgs.
        return "tag_id=? ";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        String []ids = null;
        if(obj!=null&&obj instanceof StafffTag){
            ids = new String[]{((StafffTag) obj).getTagId()};
        }
        return ids;
    }

    @Override
    protected Object convert(Cursor c) {
        StafffTag staffTag = new StafffTag();
        // Every column name read here must be present in the cursor; getColumnIndex returns -1 for
        // a missing one.
        staffTag.setTagId(c.getString(c.getColumnIndex("tag_id")));
        staffTag.setLoginAccount(c.getString(c.getColumnIndex("login_account")));
        staffTag.setTagName(c.getString(c.getColumnIndex("tag_name")));
        staffTag.setTagDesc(c.getString(c.getColumnIndex("tag_desc")));
        staffTag.setTagDate(c.getString(c.getColumnIndex("tag_date")));
        return staffTag;
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        // A null or non-tag object gives null values instead of an exception.
        if(obj!=null&&obj instanceof StafffTag){
            StafffTag st = (StafffTag) obj;
            cv = new ContentValues();
            cv.put("tag_id",st.getTagId());
            cv.put("login_account",st.getLoginAccount());
            cv.put("tag_name",st.getTagName());
            cv.put("tag_desc",st.getTagDesc());
            cv.put("tag_date",st.getTagDate());
        }
        return cv;
    }
}
