/*
 * Keeps a list of conversation ids in we_conv_atme; the full conversation is written through
 * WeConvDao and read back by joining. A read runs the joined select held in mSqlSelect. convert
 * then turns each row into a Conversation with its author, any root conversation and that root's
 * author. It also looks up the vote and together records with two further single-row queries.
 * Saving writes the id row first and then the whole conversation, and queryPaged returns pages
 * with the highest ids first.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.Together;
import com.telvanex.main.model.sns.Vote;

import java.util.ArrayList;
import java.util.List;

public class WeAtMeDao extends BaseDao{
    public static final String TABLE_NAME ="we_conv_atme";
    /**
     * Rows per page for this list; the other DAOs in this package shown here return 0.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * Built once in the constructor and returned by getSQLSelect for every read.
     */
    private String mSqlSelect;
    private WeConvDao mWeConvDao;
    private WeVoteDao mWeVoteDao;
    private WeTogetherDao mWeTogetherDao;
    public WeAtMeDao(SQLiteDatabase sql) {
        super(sql);
        mWeVoteDao=new WeVoteDao(sql);
        mWeTogetherDao = new WeTogetherDao(sql);
        mWeConvDao = new WeConvDao(sql);
        // The inner join keeps only ids that have a matching we_conv row. The staff and root joins
        // are left joins, so their columns come back null when nothing matches. Root columns from
        // d and e carry a _1 suffix so they do not collide with the same names from b and c in the
        // cursor. The d join matches only when b.conv_type_id is '05', so for any other type every
        // root column is null.
        mSqlSelect = new StringBuilder()
                .append("select b.conv_id,b.create_staff,b.post_date,b.conv_type_id,b.conv_content,b.copy_num,b.reply_num")
                .append(",b.atten_num,b.like_num,b.iscollect,b.comefrom,b.post_to_group,b.circle_id,b.conv_root_id,b.is_draft")
                .append(",c.login_account,c.nick_name,c.eshortname,c.photo_path,c.photo_path_big,c.photo_path_small")
                .append(",d.conv_id as conv_id_1,d.create_staff as create_staff_1,d.post_date as post_date_1")
                .append(",d.conv_type_id as conv_type_id_1,d.conv_content as conv_content_1,d.copy_num as copy_num_1")
                .append(",d.reply_num as reply_num_1,d.atten_num as atten_num_1,d.like_num as like_num_1,d.comefrom as comefrom_1")
                .append(",e.login_account as login_account_1,e.nick_name as nick_name_1,e.photo_path as photo_path_1")
                .append(",e.photo_path_small as photo_path_small_1,e.photo_path_big as photo_path_big_1,e.eshortname as eshortname_1")
                .append(" from ").append(TABLE_NAME).append(" a inner join ").append("we_conv")
                .append(" b on a.conv_id=b.conv_id left join ").append("we_staff")
                .append(" c on c.login_account=b.create_staff left join ").append("we_conv")
                .append(" d on d.conv_id=b.conv_root_id and b.conv_type_id='05' left join ").append("we_staff")
                .append(" e on e.login_account=d.create_staff")
                .toString();
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getSQLSelect() {
        return mSqlSelect;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getPKClause() {
        return "conv_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        String []cids = null;
        if(obj!=null&&obj instanceof Conversation){
            Conversation con= (Conversation) obj;
            cids = new String[]{con.getConvId()};
        }
        return cids;
    }

    @Override
    protected Object convert(Cursor c) {
        Conversation con = new Conversation();
        con.setConvId(c.getString(c.getColumnIndex("conv_id")));
        con.setCreateStaff(c.getString(c.getColumnIndex("create_staff")));
        con.setPostDate(c.getString(c.getColumnIndex("post_date")));
        con.setConvTypeId(c.getString(c.getColumnIndex("conv_type_id")));
        con.setConvContent(c.getString(c.getColumnIndex("conv_content")));
        con.setCopyNum(c.getLong(c.getColumnIndex("copy_num")));
        con.setReplyNum(c.getLong(c.getColumnIndex("reply_num")));
        con.setAttenNum(c.getLong(c.getColumnIndex("atten_num")));
        con.setLikeNum(c.getLong(c.getColumnIndex("like_num")));
        con.setIscollect(c.getString(c.getColumnIndex("iscollect")));
        con.setComeFrom(c.getString(c.getColumnIndex("comefrom")));
        con.setPostToGroup(c.getString(c.getColumnIndex("post_to_group")));
        con.setIsDraft(c.getString(c.getColumnIndex("is_draft")));
        con.setConvRootId(c.getString(c.getColumnIndex("conv_root_id")));
        //发布者
        String ls = c.getString(c.getColumnIndex("login_account"));
        if (!WeUtils.isEmptyOrNull(ls)) {
            Staff staff = new Staff();
            staff.setLoginAccount(ls);
            staff.setNickName(c.getString(c.getColumnIndex("nick_name")));
            staff.setEshortname(c.getString(c.getColumnIndex("eshortname")));
            staff.setPhotoPathMiddle(c.getString(c.getColumnIndex("photo_path")));
            staff.setPhotoPathBig(c.getString(c.getColumnIndex("photo_path_big")));
            staff.setPhotoPathSmall(c.getString(c.getColumnIndex("photo_path_small")));
            con.setCreateStaffObj(staff);
        }
        //原对话
        String convId = c.getString(c.getColumnIndex("conv_id_1"));
        if(!WeUtils.isEmptyOrNull(convId)){
            ConversationCopy conversationCopy = new ConversationCopy();
            conversationCopy.setConvId(convId);
            conversationCopy.setCreateStaff(c.getString(c.getColumnIndex("create_staff_1")));
            conversationCopy.setPostDate(c.getString(c.getColumnIndex("post_date_1")));
            conversationCopy.setConvTypeId(c.getString(c.getColumnIndex("conv_type_id_1")));
            conversationCopy.setConvContent(c.getString(c.getColumnIndex("conv_content_1")));
            conversationCopy.setCopyNum(c.getLong(c.getColumnIndex("copy_num_1")));
            conversationCopy.setReplyNum(c.getLong(c.getColumnIndex("reply_num_1")));
            conversationCopy.setAttenNum(c.getLong(c.getColumnIndex("atten_num_1")));
            conversationCopy.setLikeNum(c.getLong(c.getColumnIndex("like_num_1")));
            conversationCopy.setComeFrom(c.getString(c.getColumnIndex("comefrom_1")));
            // Lists on the copy start empty; attachments and likes are not read by this query.
            conversationCopy.setAttachs(new ArrayList<>());
            conversationCopy.setLikes(new ArrayList<>());
            //发布者
            String ad = c.getString(c.getColumnIndex("login_account_1"));
            if (!WeUtils.isEmptyOrNull(ad)) {
                Staff staff = new Staff();
                staff.setLoginAccount(ad);
                staff.setNickName(c.getString(c.getColumnIndex("nick_name_1")));
                staff.setEshortname(c.getString(c.getColumnIndex("eshortname_1")));
                staff.setPhotoPathMiddle(c.getString(c.getColumnIndex("photo_path_1")));
                staff.setPhotoPathBig(c.getString(c.getColumnIndex("photo_path_big_1")));
                staff.setPhotoPathSmall(c.getString(c.getColumnIndex("photo_path_small_1")));
                conversationCopy.setCreateStaffObj(staff);
            }
            con.setConvCopy(conversationCopy);
        }
        // Each row costs two extra queries, one for vote and one for together, both keyed by the
        // conversation id just read. A full page of 15 rows therefore runs 30 lookups beyond the
        // main select.
        con.setVote((Vote)mWeVoteDao.querySingle("conv_id=?",new String[]{con.getConvId()}));
        con.setTogether((Together) mWeTogetherDao.querySingle("conv_id=?",new String[]{con.getConvId()}));
        // Attachments, likes and replies are left as empty lists rather than loaded.
        con.setAttachs(new ArrayList<>());
        con.setLikes(new ArrayList<>());
        con.setReplys(new ArrayList<>());
        return con;
    }

    @Override
    protected ContentValues convert(Object obj) {
        // Only conv_id is written to this table; the rest of the conversation lives in the rows
        // WeConvDao writes.
        ContentValues cv = null;
        if(obj!=null&&obj instanceof Conversation){
            Conversation c= (Conversation) obj;
            cv = new ContentValues();
            cv.put("conv_id",c.getConvId());
        }

        return cv;
    }
    @Override
    public void save(Object obj) throws SQLException {
        if(obj!=null){
            super.save(obj);
            Conversation conversation = (Conversation) obj;
            mWeConvDao.save(conversation);
        }
    }

    /**
     * Orders by 0+a.conv_id so SQLite compares ids as numbers: ids '9' and '10' come out as 10
     * then 9, where text order would give 9 then 10. The limit placeholders are not bound in this
     * call, which passes null as the argument array.
     */
    public static List<Conversation> queryPaged(SQLiteManager sqm,int page){
        return (List<Conversation>) sqm.queryPaged(WeAtMeDao.class,page,null,"order by (0+a.conv_id) desc limit ?,?",null);
    }
}
