/*
 * Runs one SQL statement with bound arguments against the manager's database when executed, so the
 * work can be queued on another thread; any exception is printed and swallowed.
 */
package com.telvanex.core.database;

final class ExecSqlArgsRunnable implements Runnable {
     final SQLiteManager manager;
     final String sql;
     final Object[] args;

    ExecSqlArgsRunnable(SQLiteManager manager, String sql, Object[] args) {
        this.manager  = manager;
        this.sql = sql;
        this.args = args;
    }

    @Override
    public final void run(){
        try {
            manager.database.execSQL(sql,args);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
