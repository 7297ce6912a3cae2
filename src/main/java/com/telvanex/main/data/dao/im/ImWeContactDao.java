/*
 * Maps IM contacts (WeContact) to rows of im_contact keyed by bareid. Reads go through a custom
 * select that left-joins we_staff on bareid=fafa_jid, so convert(Cursor) sees nick_name, self_desc
 * and the other joined columns. Writes go only to im_contact columns, with the display name stored
 * as c_name.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.model.WeContact;

public class ImWeContactDao extends BaseDao {

    /**
     * 数据库表名称常量
     */
    public static final String TABLE_NAME = "im_contact";

    /**
     * Built once in the constructor and returned by getSQLSelect. convert(Cursor) looks up the
     * column names and aliases this query produces, so renaming a selected column breaks that
     * mapping.
     */
    private String mSqlSelect;

    /**
     * 构造函数
     *
     * @param db
     */
    public ImWeContactDao(SQLiteDatabase db) {
        super(db);
        // The case expression takes nick_name when it is present and otherwise falls back to
        // c_name. The left join keeps contacts that have no matching we_staff row, and for those
        // the joined columns come back NULL.
        mSqlSelect = "select bareid,groupname,status,both,pinyin,"
                + "case when nick_name is null then c_name else nick_name end as nick_name,"
                + "eshortname,self_desc from " + TABLE_NAME + " a left join "
                + "we_staff" + " b on a.bareid=b.fafa_jid";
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
        return "bareid=?";
    }

    @Override
    protected String[] getPKArgs(Object object) {
        String[] args = null;
        if (object != null && object instanceof WeContact) {
            args = new String[] { ((WeContact) object).getBareAddr() };
        }
        return args;
    }

    @Override
    protected Object convert(Cursor cursor) {
        WeContact contact = new WeContact(cursor.getString(cursor.getColumnIndex("bareid")));
        // A non-zero value in both counts as true, and NULL or zero counts as false.
        contact.setBoth(cursor.getInt(cursor.getColumnIndex("both")) != 0);
        contact.setChName(cursor.getString(cursor.getColumnIndex("nick_name")));
        contact.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
        contact.setSignature(cursor.getString(cursor.getColumnIndex("self_desc")));
        contact.setStatusType(cursor.getInt(cursor.getColumnIndex("status")));
        contact.setPinYin(cursor.getString(cursor.getColumnIndex("pinyin")));
        return contact;
    }

    @Override
    protected ContentValues convert(Object object) {
        ContentValues values = null;
        if (object != null && object instanceof WeContact) {
            WeContact contact = (WeContact) object;
            values = new ContentValues();
            values.put("bareid", contact.getBareAddr());
            values.put("groupname", contact.getGroupName());
            values.put("status", contact.getStatusType());
            values.put("both", contact.isBoth());
            // The name is written to c_name but read back through the nick_name alias, so it only
            // appears on read when the select finds nick_name NULL.
            values.put("c_name", contact.getChName());
            values.put("pinyin", contact.getPinYin());
        }
        return values;
    }

    @Override
    protected String getSQLSelect() {
        return mSqlSelect;
    }
}
