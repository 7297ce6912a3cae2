/*
 * Updates one object by its primary key on the write thread inside a transaction. An exception
 * rolls it back and is only printed, and an object with no matching row changes nothing.
 */
package com.telvanex.core.database;

final class UpdateObjectTask implements Runnable {

	final SQLiteManager manager;
	final BaseDao dao;
	final Object object;

	UpdateObjectTask(SQLiteManager manager, BaseDao baseDao, Object object) {
		this.manager = manager;
		this.dao = baseDao;
		this.object = object;
	}

	@Override
	public final void run() {
		try {
			manager.database.beginTransaction();
			dao.update(object);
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
