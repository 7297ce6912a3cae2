/*
 * Runs a batch of deletes on the write thread inside one transaction on the manager's database.
 * Either every delete in argLists applies or, if one throws, all are rolled back and the error is
 * printed.
 */
package com.telvanex.core.database;

import java.util.List;

final class DeleteListTask implements Runnable {

	final SQLiteManager manager;
	final BaseDao dao;
	final String where;
	final List argLists;

	DeleteListTask(SQLiteManager manager, BaseDao dao, String where, List args) {
		this.manager = manager;
		this.dao = dao;
		this.where = where;
		this.argLists = args;
	}

	@Override
	public final void run() {
		try {
			manager.database.beginTransaction();
			dao.delete(where, argLists);
			manager.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				manager.database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
