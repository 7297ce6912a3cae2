/*
 * Builds values for root-conversation copies in the same we_conv table that WeAtMeDao joins as d.
 * On save it also stores the copy's author, likes and attachments through the three DAOs created
 * in the constructor. The values cover the ten columns the copy carries; columns such as iscollect
 * and is_draft are not written.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;

/**
 * 原对话表
 */
public class WeConvCopyDao extends BaseDao {
    public static final String TABLE_NAME = "we_conv";
    /**
     * These helper DAOs share the database handle passed to the constructor.
     */
    private WeStaffObjDao mWeStaffObjDao;
    private WeLikeDao mWeLikeDao;
    private WeAttachDao mWeAttachDao;

    public WeConvCopyDao(SQLiteDatabase sql) {
        super(sql);
        mWeStaffObjDao = new WeStaffObjDao(sql);
        mWeLikeDao = new WeLikeDao(sql);
        mWeAttachDao = new WeAttachDao(sql);
    }

    @Override
    protected Object convert(Cursor c) {
        return null;
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        // Only a ConversationCopy produces values; a plain Conversation or null gives null.
        if (obj != null && obj instanceof ConversationCopy) {
            ConversationCopy conv = (ConversationCopy) obj;
            cv = new ContentValues();
            cv.put("conv_id", conv.getConvId());
            cv.put("create_staff", conv.getCreateStaff());
            cv.put("post_date", conv.getPostDate());
            cv.put("conv_type_id", conv.getConvTypeId());
            cv.put("conv_content", conv.getConvContent());
            cv.put("copy_num", conv.getCopyNum());
            cv.put("reply_num", conv.getReplyNum());
            cv.put("atten_num", conv.getAttenNum());
            cv.put("like_num", conv.getLikeNum());
            cv.put("comefrom", conv.getComeFrom());
        }
        return cv;
    }

    @Override
    public void save(Object obj) throws SQLException {
        if (obj != null) {
            super.save(obj);
            ConversationCopy conv = (ConversationCopy) obj;
            mWeStaffObjDao.save(conv.getCreateStaffObj());//发布人
            mWeLikeDao.save(conv.getLikes());//赞
            // Attachments without both ids produce no values in WeAttachDao.convert.
            mWeAttachDao.save(conv.getAttachs());//附件
        }

    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getSQLSelect() {
        return null;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected String getPKClause() {
        return "conv_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        String[] ids = null;
        if (obj != null && obj instanceof Conversation) {
            Conversation conversation = (Conversation) obj;
            ids = new String[]{conversation.getConvId()};
        }
        return ids;
    }
}
