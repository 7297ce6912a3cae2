/*
 * Applies a list of value sets on the write thread in one transaction on the manager's database.
 * The i-th values go with the i-th argument list, and any exception rolls back every update and is
 * only printed.
 */
package com.telvanex.core.database;

import java.util.List;

final class UpdateListTask implements Runnable {

	final SQLiteManager manager;
	final BaseDao dao;
	final List valuesList;
	final String where;
	final List argLists;

	UpdateListTask(SQLiteManager manager, BaseDao dao, List valuesList, String where, List argLists) {
		this.manager = manager;
		this.dao = dao;
		this.valuesList = valuesList;
		this.where = where;
		this.argLists = argLists;
	}

	@Override
	public final void run() {
		try {
			manager.database.beginTransaction();
			dao.update(valuesList, where, argLists);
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
