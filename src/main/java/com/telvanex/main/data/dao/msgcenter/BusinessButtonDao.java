/*
 * Maps business message buttons between BusinessMessage.Button objects and rows of the
 * business_buttons table. The BaseDao machinery calls these overrides for the table name, page
 * size, key clause and both directions of conversion. Reading fills eight text fields from a
 * cursor row. Writing puts those eight plus msg_id, which ties each button to its message.
 */
package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.BusinessMessage;

public class BusinessButtonDao extends BaseDao {
	public static final String TABLE_NAME = "business_buttons";

	public BusinessButtonDao(SQLiteDatabase database) {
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
		return "_id=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		// Every object yields the same single argument, so the key clause matches only a row whose
		// _id is -1, whichever button is passed.
		return new String[]{"-1"};
	}

	@Override
	protected Object convert(Cursor cursor) {
		BusinessMessage.Button button = new BusinessMessage.Button();
		button.setText(cursor.getString(cursor.getColumnIndex("button_text")));
		button.setCode(cursor.getString(cursor.getColumnIndex("code")));
		button.setButtonValue(cursor.getString(cursor.getColumnIndex("button_value")));
		button.setLink(cursor.getString(cursor.getColumnIndex("link")));
		button.setM(cursor.getString(cursor.getColumnIndex("m")));
		button.setBlank(cursor.getString(cursor.getColumnIndex("blank")));
		button.setShowremark(cursor.getString(cursor.getColumnIndex("showremark")));
		button.setRemarklabel(cursor.getString(cursor.getColumnIndex("remarklabel")));
		return button;
	}

	@Override
	protected ContentValues convert(Object object) {
		// Stays null for null or non-Button input, so callers get null rather than an empty set of
		// values.
		ContentValues values = null;
		if(object != null && object instanceof BusinessMessage.Button) {
			BusinessMessage.Button button = (BusinessMessage.Button) object;
			values = new ContentValues();
			values.put("button_text", button.getText());
			values.put("code", button.getCode());
			values.put("button_value", button.getButtonValue());
			values.put("link", button.getLink());
			values.put("m", button.getM());
			values.put("blank", button.getBlank());
			values.put("showremark", button.getShowremark());
			values.put("remarklabel", button.getRemarklabel());
			// msg_id is written here but is not read back in the cursor conversion above.
			values.put("msg_id", button.getMsgId());
		}

		return values;
	}
}
