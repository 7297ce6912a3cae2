/*
 * Stores popups of several kinds in one popups table, keyed by id and type together. Each row
 * keeps count and sort columns alongside the popup's own JSON. On read, the type picks a Popup
 * subclass, which is created by reflection and then parses that JSON. Static helpers total the num
 * column and run caller-supplied count queries that return one integer.
 */
package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.model.popup.Popup;

import java.util.List;

import org.json.JSONException;

public class PopupDao extends BaseDao {
	public static final String TABLE_NAME = "popups";
	/**
	 * Sums num over every row; SQLite returns NULL here when the table is empty.
	 */
	public static final String sSqlSumMsgNum = "select sum(num) from " + TABLE_NAME;

	public PopupDao(SQLiteDatabase database) {
		super(database);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected String getPKClause() {
		return "id=? and type=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		if (object != null && object instanceof Popup) {
			return new String[]{((Popup) object).getId(), ((Popup) object).getPopupType()};
		}
		return null;
	}

	@Override
	protected Object convert(Cursor cursor) {
		Popup popupItem = null;
		// An empty class name for the stored type leaves the result null. So does any failure to
		// load, instantiate or parse, since every exception is caught below.
		String className = Popup.getClassName(cursor.getString(cursor.getColumnIndex("type")));
		if (!TextUtils.isEmpty(className)) {
			try {
				popupItem = (Popup) Class.forName(className).newInstance();
				popupItem.parseJson(cursor.getString(cursor.getColumnIndex("json")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return popupItem;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if (object != null && object instanceof Popup) {
			Popup popupItem = (Popup) object;
			values = new ContentValues();
			values.put("id", popupItem.getId());
			values.put("type", popupItem.getPopupType());
			values.put("num", popupItem.getNum());
			values.put("date", popupItem.getDate());
			values.put("sort_order", popupItem.getSortOrder());
			values.put("operation_time", popupItem.getOperationTime());
			// If toJson throws, the json column is left out of the values while the other columns
			// are still written.
			try {
				values.put("json", popupItem.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	public static int getMsgNum(SQLiteManager sqLiteManager) {
		int msgNum = 0;
		List<String> tValues = sqLiteManager.rawQuerySingle(sSqlSumMsgNum, null);
		// A null or empty result leaves 0; otherwise the first value is parsed with 0 passed as
		// the fallback.
		if (tValues != null && tValues.size() > 0) {
			msgNum = Utils.tryParse(tValues.get(0), 0);
		}
		return msgNum;
	}


	/**
	 * Returns the first column of the first row as an int, or 0 when the query yields no row or
	 * throws SQLException; the cursor is closed either way.
	 */
	public static int getMicroCount(SQLiteManager sm, String sql, String[] args) {
		Cursor cur = null;
		int result = 0;
		try {
			cur = sm.getSQLiteDatabase().rawQuery(sql, args);
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		return result;
	}

	/**
	 * Same steps as getMicroCount: first column of the first row, or 0 on no row or SQLException.
	 */
	public static int getSnsCircleCount(SQLiteManager sm, String sql, String[] args) {
		Cursor cur = null;
		int result = 0;
		try {
			cur = sm.getSQLiteDatabase().rawQuery(sql, args);
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		return result;
	}
}
