/*
 * Keeps a table of received message ids, each stamped with the time it was written, so a message
 * id can be looked up by its key. save works out a one-day cutoff and runs a delete on msg_date
 * before handing the id to the base save. Both mapping directions deal only in plain String ids.
 */
package com.telvanex.main.data.dao.im;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;

/**
 * 仅用来记录接收的message消息的id。
 */
public class ImReceivedMessageDao extends BaseDao {

    /**
     * 数据库表名称常量
     */
    public static final String TABLE_NAME = "im_received_msg";

    /**
     * 构造函数
     *
     * @param db
     */
    public ImReceivedMessageDao(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected String getPKClause() {
        return "msg_id=?";
    }

    @Override
    protected String[] getPKArgs(Object object) {
        String[] args = null;
        if (object != null && object instanceof String) {
            args = new String[] { (String) object };
        }
        return args;
    }

    @Override
    protected Object convert(Cursor cursor) {
        // Reading a row gives back just the msg_id string; msg_date is written but never mapped
        // back.
        return cursor.getString(cursor.getColumnIndex("msg_id"));
    }

    @Override
    protected ContentValues convert(Object object) {
        ContentValues values = null;
        if (object != null && object instanceof String) {
            values = new ContentValues();
            values.put("msg_id", (String) object);
            // The date is taken at conversion time in milliseconds, the same unit as the cutoff in
            // save.
            values.put("msg_date", System.currentTimeMillis());
        }
        return values;
    }

    @Override
    public void save(Object object) throws SQLException {
        // 先删除1天以前的数据
        long date = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
        delete("msg_date<? or msg_date=?", new String[] { String.valueOf(date) });
        super.save(object);
    }
}
