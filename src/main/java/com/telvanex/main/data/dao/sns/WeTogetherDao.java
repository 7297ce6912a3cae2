/*
 * Stores Together records in we_together, keyed by conv_id, and keeps their staff lists in
 * we_together_staff through a WeTogetherStaffDao it creates on the same database. Saving writes
 * the Together row first and then its staff entries. Reading fills only the Together's own columns
 * and does not load its staff.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.Together;

public class WeTogetherDao extends BaseDao {

	public final static String TABLE_NAME = "we_together";
	/**
	 * Created in the constructor, sharing this DAO's SQLiteDatabase.
	 */
	private WeTogetherStaffDao mWeTogetherStaffDao;

	public WeTogetherDao(SQLiteDatabase db) {
		super(db);
		mWeTogetherStaffDao = new WeTogetherStaffDao(db);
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
		return "conv_id=?";
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		String[] d = null;
		if (entity != null && entity instanceof Together) {
			Together t = (Together) entity;
			d = new String[] { t.getConvId() };
		}
		return d;
	}

	@Override
	protected Object convert(Cursor cs) {
		Together t = new Together();
		t.setConvId(cs.getString(cs.getColumnIndex("conv_id")));
		t.setTitle(cs.getString(cs.getColumnIndex("title")));
		t.setWillDate(cs.getString(cs.getColumnIndex("will_date")));
		t.setWillDur(cs.getString(cs.getColumnIndex("will_dur")));
		t.setWillAddr(cs.getString(cs.getColumnIndex("will_addr")));
		t.setTogetherDesc(cs.getString(cs.getColumnIndex("together_desc")));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		ContentValues cv = null;
		if (entity != null && entity instanceof Together) {
			Together t = (Together) entity;
			cv = new ContentValues();
			cv.put("conv_id", t.getConvId());
			cv.put("title", t.getTitle());
			cv.put("will_date", t.getWillDate());
			cv.put("will_dur", t.getWillDur());
			cv.put("will_addr", t.getWillAddr());
			cv.put("together_desc", t.getTogetherDesc());
		}
		return cv;
	}

	@Override
	public void save(Object entity) throws SQLException {
		// A null entity is ignored; any other entity must be a Together, because the cast runs
		// only after super.save has already been called.
		if (entity != null) {
			super.save(entity);
			Together t = (Together) entity;
			// The Together's staff collection is handed as a whole to the staff DAO's save.
			mWeTogetherStaffDao.save(t.getTogetherStaffs());
		}
	}
}
