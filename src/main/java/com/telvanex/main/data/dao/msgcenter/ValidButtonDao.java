/*
 * Converts validation buttons between ValidButton objects and rows of im_valid_buttons. A button's
 * receiver is stored as two columns, its runtime class name and its JSON form, and on read both
 * are handed together to setReceiver. valid_id ties each button to its message, and btn_order sets
 * its position.
 */
package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.ValidButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidButtonDao extends BaseDao {
	public static final String TABLE_NAME = "im_valid_buttons";

	public ValidButtonDao(SQLiteDatabase database) {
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
		// Every object gets the same constant argument, so the key clause only matches a row whose
		// _id is -1.
		return new String[]{"-1"};
	}

	@Override
	protected Object convert(Cursor cursor) {
		ValidButton button = new ValidButton();
		// _id is read here but is not put into the values on write.
		button.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		button.setValidId(cursor.getString(cursor.getColumnIndex("valid_id")));
		button.setReceiver(cursor.getString(cursor.getColumnIndex("receiver_class_name")), cursor.getString(cursor.getColumnIndex("receiver_json")));
		button.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		button.setOrder(cursor.getInt(cursor.getColumnIndex("btn_order")));
		return button;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if(object != null && object instanceof ValidButton) {
			ValidButton button = (ValidButton) object;
			values = new ContentValues();
			values.put("valid_id", button.getValidId());
			// getReceiver must be non-null; its concrete class name is what gets stored.
			values.put("receiver_class_name", button.getReceiver().getClass().getName());
			values.put("label", button.getLabel());
			values.put("btn_order", button.getOrder());
			try {
				values.put("receiver_json", button.getReceiver().toJson());
			} catch (JSONException e) {
				// On a JSON failure an empty object, {}, is stored, so the column still holds
				// parseable JSON.
				values.put("receiver_json", new JSONObject().toString());
			}
		}
		return values;
	}
}
