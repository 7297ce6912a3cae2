/*
 * Runs one SQL statement without bound arguments against the manager's database when executed; a
 * failing statement prints its stack trace and run returns normally.
 */
package com.telvanex.core.database;

final class ExecSqlRunnable implements Runnable {
     final SQLiteManager manager;
     final String sql;

    ExecSqlRunnable(SQLiteManager manager, String sql) {
        this.manager  = manager;
        this.sql = sql;
    }

    @Override
    public final void run(){
        try {
            manager.database.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
