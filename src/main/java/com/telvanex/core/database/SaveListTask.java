/*
 * Saves a list of objects on the write thread inside one transaction on the manager's database, so
 * every object's update-or-insert commits together. Any exception rolls back the whole list and is
 * only printed.
 */
package com.telvanex.core.database;

import java.util.List;

final class SaveListTask implements Runnable {
    final SQLiteManager manager;
    final BaseDao dao;
    final List list;

    SaveListTask(SQLiteManager manager, BaseDao dao, List list) {
        this.manager = manager;
        this.dao = dao;
        this.list = list;
    }

    @Override
    public final void run() {
        try {
            manager.database.beginTransaction();
            dao.save(list);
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
