/*
 * Runs one update with explicit values, where clause and arguments on the write thread, without an
 * explicit transaction; any exception is printed and dropped.
 */
package com.telvanex.core.database;

import android.content.ContentValues;

final class UpdateTask implements Runnable {

	final SQLiteManager manager;
	final BaseDao dao;
	final ContentValues values;
	final String where;
	final String[] args;

	UpdateTask(SQLiteManager manager, BaseDao dao, ContentValues values, String where, String[] args) {
		this.manager = manager;
		this.dao = dao;
		this.values = values;
		this.where = where;
		this.args = args;
	}

	@Override
	public final void run() {
		try {
			dao.update(values, where, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
