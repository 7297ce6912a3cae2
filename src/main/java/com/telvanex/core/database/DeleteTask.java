/*
 * Runs one delete on the write thread with no explicit transaction; an exception is printed and
 * dropped, so the caller never learns of it.
 */
package com.telvanex.core.database;

final class DeleteTask implements Runnable {

	final String[] args;
	final BaseDao dao;
	final SQLiteManager manager;
	final String sql;

	DeleteTask(SQLiteManager manager, BaseDao dao, String sql, String[] args) {
		this.manager = manager;
		this.dao = dao;
		this.sql = sql;
		this.args = args;
	}

	@Override
	public final void run() {
		try {
			dao.delete(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
