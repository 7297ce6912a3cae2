/*
 * Persists per-group message settings in group_msg_set, one row per group keyed by group_id. It
 * converts between GroupMsgSet objects and rows of two columns, group_id and msg_flag.
 */
package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.GroupMsgSet;

public class GroupMsgSetDao extends BaseDao {
	private static final String TABLE_NAME = "group_msg_set";
	public GroupMsgSetDao(SQLiteDatabase database) {
		super(database);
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
		return "group_id=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		// Null or non-GroupMsgSet input yields null instead of key arguments, so no row is
		// addressed by key for it.
		if(object != null && object instanceof GroupMsgSet) {
			return new String[]{((GroupMsgSet) object).getGroupId()};
		}
		return null;
	}

	@Override
	protected Object convert(Cursor cursor) {
		GroupMsgSet groupMsgSet = new GroupMsgSet();
		groupMsgSet.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
		// The column is msg_flag while the model field is the group message flag, and both
		// conversions must keep this pairing.
		groupMsgSet.setGroupMsgFlag(cursor.getString(cursor.getColumnIndex("msg_flag")));
		return groupMsgSet;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if(object != null && object instanceof GroupMsgSet) {
			GroupMsgSet groupMsgSet = (GroupMsgSet) object;
			values = new ContentValues();
			values.put("group_id", groupMsgSet.getGroupId());
			values.put("msg_flag", groupMsgSet.getGroupMsgFlag());
		}
		return values;
	}
}
