/*
 * Maps attachment records to and from rows of we_attach, keyed by the pair of conversation id and
 * attachment id, so one attachment id can recur under different conversations. An attachment
 * lacking either id produces no content values at all.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Attach;

public class WeAttachDao extends BaseDao{
    public static final String TABLE_NAME="we_attach";
    public WeAttachDao(SQLiteDatabase sql) {
        super(sql);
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
        // Placeholders take the conversation id first and the attachment id second, matching
        // getPKArgs.
        return "conv_id=? and attach_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        // The key pair is built without checking for empty ids, unlike the convert that writes row
        // values.
        String []pks = null;
        if(obj!=null&&obj instanceof Attach){
            Attach attach = (Attach)obj;
            pks = new String[]{attach.getConvId(),attach.getAttachId()};
        }
        return pks;
    }

    @Override
    protected Object convert(Cursor c) {
        Attach attach = new Attach();
        attach.setConvId(c.getString(c.getColumnIndex("conv_id")));
        attach.setAttachId(c.getString(c.getColumnIndex("attach_id")));
        attach.setFileName(c.getString(c.getColumnIndex("file_name")));
        attach.setFileExt(c.getString(c.getColumnIndex("file_ext")));
        attach.setUpByStaff(c.getString(c.getColumnIndex("up_by_staff")));
        attach.setUpDate(c.getString(c.getColumnIndex("up_date")));
        return attach;
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        if(obj!=null&&obj instanceof Attach){
            Attach attach = (Attach)obj;
            // Both ids must be non-empty. Otherwise cv stays null, as it does for null or
            // non-Attach input, so a half-keyed attachment yields no row values.
            if(!WeUtils.isEmptyOrNull(attach.getAttachId())&&!WeUtils.isEmptyOrNull(attach.getConvId())){
                cv = new ContentValues();
                cv.put("conv_id",attach.getConvId());
                cv.put("attach_id",attach.getAttachId());
                cv.put("file_name",attach.getFileName());
                cv.put("file_ext",attach.getFileExt());
                cv.put("up_by_staff",attach.getUpByStaff());
                cv.put("up_date",attach.getUpDate());
            }

        }
        return cv;
    }
}
