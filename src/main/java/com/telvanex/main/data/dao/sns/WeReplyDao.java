/*
 * Maps rows of we_reply to Reply objects. The select joins the reply's author from we_staff.
 * convert(Cursor) then loads the reply's likes and attachments through child DAOs, querying their
 * conv_id column with the reply id. save writes the reply row and then its likes, attachments and
 * author. The static helpers page through one conversation's replies and delete all of them
 * together with their likes and attachments.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Staff;

import java.util.ArrayList;
import java.util.List;

public class WeReplyDao extends BaseDao {

    public static final String TABLE_NAME = "we_reply";
    public static final int PAGE_SIZE = 15;

    /**
     * Child DAOs built on the same database handle as this DAO.
     */
    private WeLikeDao mWeLikeDao;
    private WeStaffObjDao mWeStaffObjDao;
    private WeAttachDao mWeAttachDao;

    /**
     * Removes likes whose conv_id equals the reply_id of any reply belonging to the given
     * conversation. This works only while those reply rows still exist, which is why delete() runs
     * it before the reply delete.
     */
    private static final String sSqlDelWeLike = "delete from " + WeLikeDao.TABLE_NAME +
            " where exists (select 1 from " + WeReplyDao.TABLE_NAME + " b where b.reply_id=" + WeLikeDao.TABLE_NAME + ".conv_id and b.conv_id=?)";
    private static final String sSqlDelWeReply = "delete from " + WeReplyDao.TABLE_NAME + " where conv_id=?";
    /**
     * Same matching as the like delete, applied to we_attach; it must also run before the replies
     * are removed.
     */
    private static final String sSqlDelWeAttach = "delete from " + "we_attach" +
            " where exists (select 1 from " + WeReplyDao.TABLE_NAME + " b where b.reply_id=we_attach.conv_id and b.conv_id=?)";

    public WeReplyDao(SQLiteDatabase db) {
        super(db);
        mWeLikeDao = new WeLikeDao(db);
        mWeAttachDao = new WeAttachDao(db);
        mWeStaffObjDao = new WeStaffObjDao(db);

        // Alias a is the reply and c its author. The left join keeps replies whose author has no
        // we_staff row; the staff columns then come back null.
        mSqlSelect = "select a.conv_id,a.reply_id,a.reply_staff,a.reply_date,a.reply_content"
                + ",a.reply_to,a.reply_to_nickname,a.like_num,a.comefrom,c.login_account,c.nick_name"
                + ",c.eshortname,c.photo_path,c.photo_path_small,c.photo_path_big from " + WeReplyDao.TABLE_NAME + " a"
                + " left join " + "we_staff" + " c on c.login_account=a.reply_staff "
        ;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getPKClause() {
        // A reply is keyed by its conversation plus its own reply_id.
        return "conv_id=? and reply_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        if (obj != null && (obj instanceof Reply)) {
            Reply data = (Reply) obj;
            return new String[]{data.getConvId(), data.getReplyId()};
        }
        return null;
    }

    @Override
    protected Object convert(Cursor cursor) {
        Reply reply = new Reply();
        reply.setConvId(cursor.getString(cursor.getColumnIndex("conv_id")));
        reply.setReplyId(cursor.getString(cursor.getColumnIndex("reply_id")));
        reply.setReplyStaff(cursor.getString(cursor.getColumnIndex("reply_staff")));
        reply.setReplyDate(cursor.getString(cursor.getColumnIndex("reply_date")));
        reply.setReplyContent(cursor.getString(cursor.getColumnIndex("reply_content")));
        reply.setReplyTo(cursor.getString(cursor.getColumnIndex("reply_to")));
        reply.setReplyToNickname(cursor.getString(cursor.getColumnIndex("reply_to_nickname")));
        reply.setLikeNum(cursor.getLong(cursor.getColumnIndex("like_num")));
        reply.setComeFrom(cursor.getString(cursor.getColumnIndex("comefrom")));

        String id = cursor.getString(cursor.getColumnIndex("login_account"));
        if (!WeUtils.isEmptyOrNull(id)) {
            Staff sf = new Staff();
            sf.setLoginAccount(id);
            sf.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
            sf.setEshortname(cursor.getString(cursor.getColumnIndex("eshortname")));
            sf.setPhotoPathMiddle(cursor.getString(cursor.getColumnIndex("photo_path")));
            sf.setPhotoPathBig(cursor.getString(cursor.getColumnIndex("photo_path_big")));
            sf.setPhotoPathSmall(cursor.getString(cursor.getColumnIndex("photo_path_small")));
            reply.setReplyStaffObj(sf);
        }
        // Likes and attachments of a reply are found by putting the reply id in their conv_id
        // column, not the conversation id. Each converted row therefore adds two queries.
        reply.addLikes((List) mWeLikeDao.query("conv_id=?", new String[]{reply.getReplyId()}));
        reply.addAttachs((List) mWeAttachDao.query("conv_id=?", new String[]{reply.getReplyId()}));
        return reply;
    }

    @Override
    protected ContentValues convert(Object obj) {
        if (obj != null && (obj instanceof Reply)) {
            Reply reply = (Reply) obj;
            if (WeUtils.isEmptyOrNull(reply.getReplyId())) {
                return null;
            }
            if (WeUtils.isEmptyOrNull(reply.getConvId())) {
                return null;
            }
            ContentValues cv = new ContentValues();
            cv.put("conv_id", reply.getConvId());
            cv.put("reply_id", reply.getReplyId());
            cv.put("reply_staff", reply.getReplyStaff());
            cv.put("reply_date", reply.getReplyDate());
            cv.put("reply_content", reply.getReplyContent());
            cv.put("reply_to", reply.getReplyTo());
            cv.put("reply_to_nickname", reply.getReplyToNickname());
            cv.put("like_num", reply.getLikeNum());
            cv.put("comefrom", reply.getComeFrom());
            return cv;
        }
        return null;
    }

    private String mSqlSelect;

    @Override
    protected String getSQLSelect() {
        return mSqlSelect;
    }

    @Override
    public void save(Object obj) throws SQLException {
        if (obj != null) {
            super.save(obj);
            Reply data = (Reply) obj;

            mWeLikeDao.save(data.getLikes());
            mWeAttachDao.save(data.getAttachs());
            if (data.getReplyStaffObj() != null) {
                mWeStaffObjDao.save(data.getReplyStaffObj());
            }
        }
    }

    public static List<Reply> queryPaged(SQLiteManager sqm, int page, String convId) {
        // Newest first by reply_date, compared as stored values, so the order depends on the
        // stored format sorting correctly.
        return (List<Reply>) sqm.queryPaged(WeReplyDao.class, page, "a.conv_id=?", "order by reply_date desc limit ?,?", new String[]{convId});
    }

    /**
     * Statement order matters. Likes and attachments are matched through existing reply rows, so
     * running the reply delete first would leave them behind.
     */
    public static void delete(SQLiteManager sqm, String convId) {
        List<String> sqls = new ArrayList<String>();
        List<List<?>> args = new ArrayList<List<?>>();
        List<String> para = new ArrayList<String>();
        para.add(convId);

        sqls.add(sSqlDelWeLike);
        args.add(para);

        sqls.add(sSqlDelWeAttach);
        args.add(para);

        sqls.add(sSqlDelWeReply);
        args.add(para);

        sqm.execSQLs(sqls, args);
    }

}
