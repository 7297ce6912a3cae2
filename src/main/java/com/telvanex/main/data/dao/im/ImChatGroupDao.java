/*
 * Maps GroupItem chat-group objects to and from the im_chatgroup table, keyed by the groupid
 * column. Both convert methods handle the same twelve columns. Every value, including max_number,
 * member_num and the isstart flag, is read back as a string.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.group.GroupItem;

public class ImChatGroupDao extends BaseDao {

    public ImChatGroupDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "im_chatgroup";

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
        return "groupid=?";
    }

    /**
     * Returns a one-element key array holding the group id, or null when data is null or not a
     * GroupItem.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof GroupItem) {
            GroupItem group = (GroupItem) data;
            pks = new String[1];
            pks[0] = group.getGroupId();
        }
        return pks;
    }

    /**
     * Some column names differ from the accessor names: start maps to isstart, group logo to logo,
     * group managers to managers, and group number to member_num. These names must stay in step
     * with convert(Cursor).
     */
    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof GroupItem) {
            GroupItem group = (GroupItem) o;
            cv = new ContentValues();
            cv.put("groupid", group.getGroupId());
            cv.put("groupname", group.getGroupName());
            cv.put("groupclass", group.getGroupClass());
            cv.put("groupdesc", group.getGroupDesc());
            cv.put("grouppost", group.getGroupPost());
            cv.put("creator", group.getCreator());
            cv.put("add_member_method", group.getAddMemberMethod());
            cv.put("isstart", group.getStart());
            cv.put("logo", group.getGroupLogo());
            cv.put("managers", group.getGroupManagers());
            cv.put("max_number", group.getGroupMaxNumber());
            cv.put("member_num", group.getGroupNumber());
        }
        return cv;
    }

    /**
     * Every column is read with getString, so a numeric value in max_number or member_num comes
     * back as text, for example 200 as "200".
     */
    @Override
    protected Object convert(Cursor cursor) {
        GroupItem group = new GroupItem();
        group.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
        group.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
        group.setGroupClass(cursor.getString(cursor.getColumnIndex("groupclass")));
        group.setGroupDesc(cursor.getString(cursor.getColumnIndex("groupdesc")));
        group.setGroupPost(cursor.getString(cursor.getColumnIndex("grouppost")));
        group.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        group.setAddMemberMethod(cursor.getString(cursor.getColumnIndex("add_member_method")));
        group.setStart(cursor.getString(cursor.getColumnIndex("isstart")));
        group.setGroupLogo(cursor.getString(cursor.getColumnIndex("logo")));
        group.setGroupManagers(cursor.getString(cursor.getColumnIndex("managers")));
        group.setGroupMaxNumber(cursor.getString(cursor.getColumnIndex("max_number")));
        group.setGroupNumber(cursor.getString(cursor.getColumnIndex("member_num")));
        return group;
    }
}
