/*
 * Maps TogetherStaff objects, each linking one staff id and name to a conversation, to rows of
 * we_together_staff. WeTogetherDao saves these rows after saving the parent Together.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.TogetherStaff;

public class WeTogetherStaffDao extends BaseDao {

	public final static String TABLE_NAME = "we_together_staff";
	
	public WeTogetherStaffDao(SQLiteDatabase db) {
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
		// A row is identified by conv_id and staff_id together, so a staff member appears once per
		// conversation but can be in many conversations; the placeholders take the values from
		// getPKArgs, conv id first.
		return "conv_id=? and staff_id=?";
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		String[] d = null;
		if(entity != null && entity instanceof TogetherStaff){
			TogetherStaff t = (TogetherStaff)entity;
			d = new String[]{t.getConvId(),t.getStaffId()};
		}
		return d;
	}

	@Override
	protected Object convert(Cursor cs) {
		TogetherStaff t = new TogetherStaff();
		t.setConvId(cs.getString(cs.getColumnIndex("conv_id")));
		t.setStaffId(cs.getString(cs.getColumnIndex("staff_id")));
		t.setStaffName(cs.getString(cs.getColumnIndex("staff_name")));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		ContentValues cv = null;
		// Returns null for null or non-TogetherStaff input.
		if(entity != null && entity instanceof TogetherStaff){
			TogetherStaff t = (TogetherStaff)entity;
			cv = new ContentValues();
			cv.put("conv_id", t.getConvId());
			cv.put("staff_id", t.getStaffId());
			cv.put("staff_name", t.getStaffName());
		}
		return cv;
	}

}
