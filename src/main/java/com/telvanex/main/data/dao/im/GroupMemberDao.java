/*
 * Maps GroupMember.Item objects to and from the groupmember table, where a row is identified by
 * the pair group_id and employee_id rather than by one column. The same employee can therefore
 * appear once per group, and both key parts must be set for an item to address its row.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.group.GroupMember;

public class GroupMemberDao extends BaseDao {

    public GroupMemberDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "groupmember";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    /**
     * The two placeholders bind in order: group id first, then employee id, as getPKArgs fills
     * them.
     */
    @Override
    protected String getPKClause() {
        return "group_id=? and employee_id=?";
    }

    /**
     * Builds a two-element array in the order the clause expects; swapping the entries would match
     * the wrong row or none. Null or any other type gives null.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof GroupMember.Item) {
            GroupMember.Item groupMember = (GroupMember.Item) data;
            pks = new String[2];
            pks[0] = groupMember.getGroupId();
            pks[1] = groupMember.getEmployeeId();
        }
        return pks;
    }

    /**
     * All five columns are read as strings, group_role included.
     */
    @Override
    protected Object convert(Cursor cursor) {
        GroupMember.Item groupMemberItem = new GroupMember.Item();
        groupMemberItem.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
        groupMemberItem.setEmployeeId(cursor.getString(cursor.getColumnIndex("employee_id")));
        groupMemberItem.setGroupRole(cursor.getString(cursor.getColumnIndex("group_role")));
        groupMemberItem.setEmployeeNick(cursor.getString(cursor.getColumnIndex("employee_nick")));
        groupMemberItem.setEmployeeNote(cursor.getString(cursor.getColumnIndex("employee_note")));
        return groupMemberItem;
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof GroupMember.Item) {
            GroupMember.Item groupMemberItem = (GroupMember.Item) o;
            cv = new ContentValues();
            cv.put("group_id", groupMemberItem.getGroupId());
            cv.put("employee_id", groupMemberItem.getEmployeeId());
            cv.put("group_role", groupMemberItem.getGroupRole());
            cv.put("employee_nick", groupMemberItem.getEmployeeNick());
            cv.put("employee_note", groupMemberItem.getEmployeeNote());
        }
        return cv;
    }
}
