/*
 * Saves one object on the write thread inside a transaction, so its update and possible insert
 * either both commit or, on an exception, roll back; the error is printed.
 */
package com.telvanex.core.database;

final class SaveObjectTask implements Runnable {

	final SQLiteManager manager;
	final BaseDao dao;
	final Object object;

	SaveObjectTask(SQLiteManager manager, BaseDao baseDao, Object object) {
		this.manager = manager;
		dao = baseDao;
		this.object = object;
	}

	@Override
	public final void run() {
		try {
			manager.database.beginTransaction();
			dao.save(object);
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
