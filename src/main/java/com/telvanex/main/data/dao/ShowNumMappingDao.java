/*
 * Maps ShowNumMapping objects to and from the show_num_mapping table, writing and reading the
 * type, caption, param_name, param_value and num columns. The key clause is "_id=?", yet neither
 * convert method writes or reads an _id value.
 */
package com.telvanex.main.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.framework.mapp.ShowNumMapping;

public class ShowNumMappingDao extends BaseDao {

    public static final String TABLE_NAME = "show_num_mapping";

    public ShowNumMappingDao(SQLiteDatabase db) {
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
        return "_id=?";
    }

    /**
     * Ignores its argument and always binds "-1" as the _id, so every object passed here produces
     * the same key argument.
     */
    @Override
    protected String[] getPKArgs(Object data) {
        return new String[]{"-1"};
    }

    @Override
    protected Object convert(Cursor cursor) {
        // num is read with getInt; the other four columns are read as strings.
        ShowNumMapping snm = new ShowNumMapping();
        snm.setType(cursor.getString(cursor.getColumnIndex("type")));
        snm.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
        snm.setParamName(cursor.getString(cursor.getColumnIndex("param_name")));
        snm.setParamValue(cursor.getString(cursor.getColumnIndex("param_value")));
        snm.setNum(cursor.getInt(cursor.getColumnIndex("num")));
        return snm;
    }

    @Override
    protected ContentValues convert(Object data) {
        ContentValues cv = null;
        if (null != data && data instanceof ShowNumMapping) {
            ShowNumMapping snm = (ShowNumMapping) data;
            cv = new ContentValues();
            cv.put("type", snm.getType());
            cv.put("caption", snm.getCaption());
            cv.put("param_name", snm.getParamName());
            cv.put("param_value", snm.getParamValue());
            cv.put("num", snm.getNum());
        }
        return cv;
    }
}
