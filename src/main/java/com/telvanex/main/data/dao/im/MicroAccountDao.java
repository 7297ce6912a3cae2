/*
 * Persists MicroAccount objects in micro_account, keyed by id. convert(Object) copies each field
 * into a column with the matching snake-case name, and convert(Cursor) reads the same columns
 * back. The two must be kept in step: a column added to only one side is either never saved or
 * never restored. Every value is read back as a String except fans_count.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.MicroAccount;

/**
 * Dao类对象，对应表micro_account
 * 
 */
public class MicroAccountDao extends BaseDao {

	/**
	 * 数据库表名称常量
	 */
	public static final String TABLE_NAME = "micro_account";

	/**
	 * 构造函数
	 * 
	 * @param db
	 */
	public MicroAccountDao(SQLiteDatabase db) {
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
		return "id=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		// Null or non-MicroAccount input gives null. Otherwise the id alone fills the id=?
		// placeholder.
		String[] args = null;
		if (object != null && object instanceof MicroAccount) {
			args = new String[] { ((MicroAccount) object).getId() };
		}
		return args;
	}

	@Override
	protected Object convert(Cursor cursor) {
		// Each setter finds its column by name through getColumnIndex, so the query must select
		// every column listed here. For a column that is not in the cursor, getColumnIndex returns
		// -1.
		MicroAccount ma = new MicroAccount();
		ma.setId(cursor.getString(cursor.getColumnIndex("id")));
		ma.setAccount(cursor.getString(cursor.getColumnIndex("account")));
		ma.setActName(cursor.getString(cursor.getColumnIndex("act_name")));
		ma.setBareid(cursor.getString(cursor.getColumnIndex("bareid")));
		ma.setImState(cursor.getString(cursor.getColumnIndex("im_state")));
		ma.setImResource(cursor.getString(cursor.getColumnIndex("im_resource")));
		ma.setImPriority(cursor.getString(cursor.getColumnIndex("im_priority")));
		ma.setActType(cursor.getString(cursor.getColumnIndex("act_type")));
		ma.setMicroUse(cursor.getString(cursor.getColumnIndex("micro_use")));
		ma.setLogoPath(cursor.getString(cursor.getColumnIndex("logo_path")));
		ma.setLogoPathBig(cursor.getString(cursor
				.getColumnIndex("logo_path_big")));
		ma.setLogoPathSmall(cursor.getString(cursor
				.getColumnIndex("logo_path_small")));
		ma.setIntroduction(cursor.getString(cursor
				.getColumnIndex("introduction")));
		ma.setEno(cursor.getString(cursor.getColumnIndex("eno")));
		ma.setPushLimit(cursor.getString(cursor.getColumnIndex("push_limit")));
		ma.setConcernApproval(cursor.getString(cursor
				.getColumnIndex("concern_approval")));
		ma.setLevel(cursor.getString(cursor.getColumnIndex("level")));
		// fans_count is the only column read with getInt; every other field comes back through
		// getString.
		ma.setFansCount(cursor.getInt(cursor.getColumnIndex("fans_count")));
		ma.setWindowTemplate(cursor.getString(cursor
				.getColumnIndex("window_template")));
		ma.setSalutatory(cursor.getString(cursor.getColumnIndex("salutatory")));
		ma.setSendStatus(cursor.getString(cursor.getColumnIndex("send_status")));
		ma.setEname(cursor.getString(cursor.getColumnIndex("ename")));
		ma.setEshortName(cursor.getString(cursor.getColumnIndex("eshortname")));
		ma.setIsAtten(cursor.getString(cursor.getColumnIndex("isatten")));
		return ma;
	}

	@Override
	protected ContentValues convert(Object object) {
		// Null or a non-MicroAccount gives null values. Otherwise these are the same 24 columns
		// that convert(Cursor) reads.
		ContentValues values = null;
		if (object != null && object instanceof MicroAccount) {
			MicroAccount ma = (MicroAccount) object;
			values = new ContentValues();
			// The id written here is the same value that getPKArgs binds to id=?, so a row's key
			// and its stored id column match.
			values.put("id", ma.getId());
			values.put("account", ma.getAccount());
			values.put("act_name", ma.getActName());
			values.put("bareid", ma.getBareid());
			values.put("im_state", ma.getImState());
			values.put("im_resource", ma.getImResource());
			values.put("im_priority", ma.getImPriority());
			values.put("act_type", ma.getActType());
			values.put("micro_use", ma.getMicroUse());
			values.put("logo_path", ma.getLogoPath());
			values.put("logo_path_big", ma.getLogoPathBig());
			values.put("logo_path_small", ma.getLogoPathSmall());
			values.put("introduction", ma.getIntroduction());
			values.put("eno", ma.getEno());
			values.put("push_limit", ma.getPushLimit());
			values.put("concern_approval", ma.getConcernApproval());
			values.put("level", ma.getLevel());
			values.put("fans_count", ma.getFansCount());
			values.put("window_template", ma.getWindowTemplate());
			values.put("salutatory", ma.getSalutatory());
			values.put("send_status", ma.getSendStatus());
			values.put("ename", ma.getEname());
			values.put("eshortname", ma.getEshortName());
			values.put("isatten", ma.getIsAtten());

		}
		return values;
	}
}
