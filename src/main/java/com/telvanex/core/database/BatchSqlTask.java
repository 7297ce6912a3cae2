/*
 * Runs a list of SQL statements with their bind arguments on the manager's database as one
 * transaction, with argLists matched to sqls by index. Any exception skips
 * setTransactionSuccessful, so endTransaction rolls back the whole batch; the error is only
 * printed.
 */
package com.telvanex.core.database;

import java.util.List;

final class BatchSqlTask implements Runnable {

	final SQLiteManager manager;
	final List sqls;
	final List argLists;

	BatchSqlTask(SQLiteManager manager, List sqls, List args) {
		this.manager = manager;
		this.sqls = sqls;
		this.argLists = args;
	}

	@Override
	public final void run() {
		try {
			manager.database.beginTransaction();
			int index = 0;
			for (Object obj : sqls) {
				String sql = (String) obj;
				List<?> sqlArgs = (List<?>) argLists.get(index);
				Object[] bindArgs = new Object[sqlArgs.size()];
				sqlArgs.toArray(bindArgs);
				manager.database.execSQL(sql, bindArgs);
				index++;
			}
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
