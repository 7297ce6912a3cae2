/*
 * Maps JoinEntInfo objects to and from rows of the join_ent_apply table for BaseDao.
 * convert(Object) flattens one into ContentValues for writing, convert(Cursor) rebuilds one from
 * the current row, and getPKClause with getPKArgs pick a row by node_id. Both convert methods use
 * the same fourteen column names, so renaming a column means changing both methods and the table
 * schema together.
 */
package com.telvanex.main.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.JoinEntInfo;

public class JoinEntApplyDao extends BaseDao {

    public JoinEntApplyDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "join_ent_apply";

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
        return "node_id=?";
    }

    /**
     * Yields a one-element array holding the node id to bind into "node_id=?". An argument that is
     * null or not a JoinEntInfo gives null instead of an array.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof JoinEntInfo) {
            JoinEntInfo joinEntInfo = (JoinEntInfo) data;
            pks = new String[1];
            pks[0] = joinEntInfo.getNodeId();
        }
        return pks;
    }

    @Override
    protected Object convert(Cursor cursor) {
        // Columns are read by name, so each must be in the cursor's projection; getColumnIndex
        // returns -1 for a missing column and the get call after it then fails. Every column is
        // read as text except operation_flag, which is read as an int.
        JoinEntInfo joinEntInfo = new JoinEntInfo();
        joinEntInfo.setNodeId(cursor.getString(cursor.getColumnIndex("node_id")));
        joinEntInfo.setEno(cursor.getString(cursor.getColumnIndex("eno")));
        joinEntInfo.seteName(cursor.getString(cursor.getColumnIndex("ename")));
        joinEntInfo.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        joinEntInfo.setSubmitDate(cursor.getString(cursor.getColumnIndex("submit_date")));
        joinEntInfo.setHttp(cursor.getString(cursor.getColumnIndex("http")));
        joinEntInfo.setNodeName(cursor.getString(cursor.getColumnIndex("node_name")));
        joinEntInfo.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        joinEntInfo.setWfName(cursor.getString(cursor.getColumnIndex("wf_name")));
        joinEntInfo.setWfId(cursor.getString(cursor.getColumnIndex("wf_id")));
        joinEntInfo.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
        joinEntInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        joinEntInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
        joinEntInfo.setOperationFlag(cursor.getInt(cursor.getColumnIndex("operation_flag")));
        return joinEntInfo;
    }

    /**
     * Gives null rather than empty values for null or non-JoinEntInfo input. Each key written here
     * is read back under the same name in convert(Cursor).
     */
    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof JoinEntInfo) {
            cv = new ContentValues();
            JoinEntInfo joinEntInfo = (JoinEntInfo) o;
            cv.put("node_id", joinEntInfo.getNodeId());
            cv.put("eno", joinEntInfo.getEno());
            cv.put("ename", joinEntInfo.geteName());
            cv.put("logo", joinEntInfo.getLogo());
            cv.put("submit_date", joinEntInfo.getSubmitDate());
            cv.put("http", joinEntInfo.getHttp());
            cv.put("node_name", joinEntInfo.getNodeName());
            cv.put("status", joinEntInfo.getStatus());
            cv.put("wf_name", joinEntInfo.getWfName());
            cv.put("wf_id", joinEntInfo.getWfId());
            cv.put("open_id", joinEntInfo.getOpenId());
            cv.put("user_name", joinEntInfo.getUserName());
            cv.put("content", joinEntInfo.getContent());
            cv.put("operation_flag", joinEntInfo.getOperationFlag());
        }
        return cv;
    }
}
