/*
 * Persists validation messages in im_valid_message, and their buttons through an inner
 * ValidButtonDao on the same database. Saving a message upserts its row by guid and sender, then
 * stamps each button with the message guid and saves it. Reading a row loads its buttons back by
 * that guid. A static helper rewrites the flag column for whatever rows a caller's clause selects.
 */
package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.ValidButton;
import com.telvanex.main.model.ValidMessage;

import java.util.Date;
import java.util.List;

public class ValidMessageDao extends BaseDao {
	public static final String TABLE_NAME = "im_valid_message";
	private ValidButtonDao vButtonDao;
	public ValidMessageDao(SQLiteDatabase database) {
		super(database);
		vButtonDao = new ValidButtonDao(database);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected int getPageSize() {
		return 15;
	}

	@Override
	protected String getPKClause() {
		return "guid=? and from_id=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		if(object != null && object instanceof ValidMessage) {
			ValidMessage vm = (ValidMessage) object;
			return new String[]{vm.getGuid(), vm.getFrom()};
		}
		return null;
	}

	@Override
	protected Object convert(Cursor cursor) {
		ValidMessage vm = new ValidMessage();
		vm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
		vm.setFrom(cursor.getString(cursor.getColumnIndex("from_id")));
		vm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		vm.setContent(cursor.getString(cursor.getColumnIndex("content")));
		// send_date holds epoch milliseconds, as written from Date.getTime in the other
		// conversion.
		vm.setSendDate(new Date(cursor.getLong(cursor.getColumnIndex("send_date"))));
		vm.setFlag(cursor.getLong(cursor.getColumnIndex("flag")));
		// The ORDER BY rides inside the selection string, so buttons come back highest btn_order
		// first: orders 1, 3, 2 load as 3, 2, 1.
		vm.setVaildButtons((List) vButtonDao.query("valid_id=? order by btn_order desc", new String[]{vm.getGuid()}));
		return vm;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if(object != null && object instanceof ValidMessage) {
			ValidMessage vm = (ValidMessage) object;
			values = new ContentValues();
			values.put("guid", vm.getGuid());
			values.put("from_id", vm.getFrom());
			values.put("title", vm.getTitle());
			values.put("content", vm.getContent());
			// getSendDate must be non-null here, since getTime is called on it directly.
			values.put("send_date", vm.getSendDate().getTime());
			values.put("flag", vm.getFlag());
		}

		return values;
	}

	@Override
	public void save(Object object) throws SQLException {
		if(object == null || WeUtils.isEmptyOrNull(getPKClause()) || !(object instanceof ValidMessage)) {
			return;
		}
		ContentValues values = convert(object);
		if(values == null) {
			return;
		}
		String[] args = getPKArgs(object);
		if(args == null || args.length == 0) {
			return;
		}

		SQLiteDatabase db = getSQLiteDatabase();
		// Updates first, and inserts a new row only when no row matches guid and from_id, so
		// saving twice keeps one row.
		if(db.update(getTableName(), values, getPKClause(), args) == 0) {
			db.insert(getTableName(), null, values);
		}

		ValidMessage vm = (ValidMessage) object;
		// The button list must be non-null for this loop. Each button gets the message guid as
		// valid_id before its own save, which is how reads find it again.
		List<ValidButton> buttons = vm.getVaildButtons();
		for(ValidButton button : buttons) {
			button.setValidId(vm.getGuid());
			vButtonDao.save(button);
		}
	}

	/**
	 * Writes status into flag for every row that pkClause selects, through SQLiteManager keyed by
	 * this DAO class.
	 */
	public static void updateStatus(SQLiteManager sqLiteManager, int status, String pkClause, String[] pkArgs) {
		ContentValues values = new ContentValues();
		values.put("flag", status);
		sqLiteManager.update(ValidMessageDao.class, values,pkClause, pkArgs);
	}
}
