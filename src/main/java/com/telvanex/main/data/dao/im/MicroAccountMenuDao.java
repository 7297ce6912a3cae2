/*
 * Stores the menu items of micro accounts in micro_account_menus, one row per menu id within an
 * account's bareid. Besides the plain text columns, an item's client action is kept as XML in
 * extend_xml. convert(Object) serializes it with toXML, and convert(Cursor) parses it back with
 * Utils.tryParseElement and adds it as a child.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.BaseDao;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ClientAction;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenuItem;

/**
 * Dao类对象，对应表micro_account_menus
 * 
 */
public class MicroAccountMenuDao extends BaseDao {

	/**
	 * 数据库表名称常量
	 */
	public static final String TABLE_NAME = "micro_account_menus";

	/**
	 * 构造函数
	 *
	 * @param db
	 */
	public MicroAccountMenuDao(SQLiteDatabase db) {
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
		// The key is composite, since the same menu_id can appear under different bareids.
		// getPKArgs must supply the two values in this order.
		return "menu_id=? and bareid=?";
	}

	@Override
	protected String[] getPKArgs(Object object) {
		String[] args = null;
		if (object != null && object instanceof WeBizProxyMenuItem) {
			args = new String[] { ((WeBizProxyMenuItem) object).getId(), ((WeBizProxyMenuItem) object).getBareId() };
		}
		return args;
	}

	@Override
	protected Object convert(Cursor cursor) {
		WeBizProxyMenuItem mi = new WeBizProxyMenuItem();
		mi.setBareId(cursor.getString(cursor.getColumnIndex("bareid")));
		mi.setId(cursor.getString(cursor.getColumnIndex("menu_id")));
		mi.setText(cursor.getString(cursor.getColumnIndex("menu_title")));
		mi.setIcon(cursor.getString(cursor.getColumnIndex("menu_icon")));
		String extXMl=cursor.getString(cursor.getColumnIndex("extend_xml"));
		// An empty or NULL extend_xml means there is no action, so nothing is parsed. Otherwise
		// the parsed element is cast to ClientAction, which throws ClassCastException if it is a
		// different type.
		if(!TextUtils.isEmpty(extXMl)){
			mi.addChild((ClientAction) Utils.tryParseElement(extXMl));
		}
		return mi;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if (object != null && object instanceof WeBizProxyMenuItem) {
			WeBizProxyMenuItem ma = (WeBizProxyMenuItem) object;
			values = new ContentValues();
			values.put("bareid", ma.getBareId());
			values.put("menu_id", ma.getId());
			values.put("menu_title", ma.getText());
			values.put("menu_icon", ma.getIcon());
			ClientAction act = ma.getClientAction();
			// Without an action, extend_xml is left out of the values entirely rather than set to
			// NULL.
			if (act != null) {
				values.put("extend_xml", act.toXML());
			}
		}
		return values;
	}
}
