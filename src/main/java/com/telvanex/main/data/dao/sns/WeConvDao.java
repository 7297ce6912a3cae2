/*
 * Maps conversation rows of we_conv to Conversation objects and back through the BaseDao hooks:
 * table name, page size, key clause, select SQL and the two convert methods. Reads run one joined
 * select that brings in the author and, for type '05' rows, the root conversation and its author.
 * convert(Cursor) then runs four more queries per row through the child DAOs for vote, together,
 * attachments and likes. save writes the conversation row first and then hands each related object
 * to its own DAO, all built on the same database handle. Static helpers build filtered,
 * numerically ordered paged queries and delete a conversation with its child rows in one batch.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.Together;
import com.telvanex.main.model.sns.Vote;

import java.util.ArrayList;
import java.util.List;

public class WeConvDao extends BaseDao {

    public static final String TABLE_NAME = "we_conv";
    /**
     * Rows per page, reported to BaseDao through getPageSize.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Child DAOs all share the database handle given to the constructor; convert(Cursor) reads
     * through them and save writes through them.
     */
    private WeStaffObjDao mWeStaffObjDao;
    private WeLikeDao mWeLikeDao;
    private WeAttachDao mWeAttachDao;
    private WeReplyDao mWeReplyDao;
    private WeTogetherDao mWeTogetherDao;
    private WeVoteDao mWeVoteDao;
    private WeConvCopyDao mWeConvCopyDao;

    /**
     * Statements run in order by delete(); each takes the conversation id as its one argument, so
     * all eight clear rows tied to the same conversation.
     */
    private static final String sSqlDelWeConv = "delete from " + WeConvDao.TABLE_NAME + " where conv_id=?";
    private static final String sSqlDelWeLike = "delete from " + WeLikeDao.TABLE_NAME + " where conv_id=?";
    private static final String sSqlDelWeAttach = "delete from " + "we_attach" + " where conv_id=?";
    private static final String sSqlDelWeReply = "delete from " + WeReplyDao.TABLE_NAME + " where conv_id=?";
    private static final String sSqlDelWeTogether = "delete from " + "we_together" + " where conv_id=?";
    private static final String sSqlDelWeTogetherStaff = "delete from " + "we_together_staff" + " where conv_id=?";
    private static final String sSqlDelWeVote = "delete from " + "we_vote" + " where conv_id=?";
    private static final String sSqlDelWeVoteOption = "delete from " + "we_vote_option" + " where conv_id=?";

    public WeConvDao(SQLiteDatabase db) {
        super(db);
        mWeStaffObjDao = new WeStaffObjDao(db);
        mWeLikeDao = new WeLikeDao(db);
        mWeAttachDao = new WeAttachDao(db);
        mWeReplyDao = new WeReplyDao(db);
        mWeTogetherDao = new WeTogetherDao(db);
        mWeVoteDao = new WeVoteDao(db);
        mWeConvCopyDao = new WeConvCopyDao(db);
        // Alias b is the conversation and c its author from we_staff. d is the root conversation,
        // joined only when b.conv_type_id is '05', and e is d's author. The columns of d and e get
        // a _1 suffix so convert(Cursor) can read them apart from b's columns of the same name.
        // Left joins keep a conversation that has no staff row or no local root row; those columns
        // come back null.
        mSqlSelect = "select b.conv_id,b.create_staff,b.post_date,b.conv_type_id,b.conv_content,b.copy_num,b.reply_num"
                + ",b.atten_num,b.like_num,b.iscollect,b.comefrom,b.post_to_group,b.circle_id,b.conv_root_id,b.is_draft"
                + ",c.login_account,c.nick_name,c.eshortname,c.photo_path,c.photo_path_big,c.photo_path_small"
                + ",d.conv_id as conv_id_1,d.create_staff as create_staff_1,d.post_date as post_date_1"
                + ",d.conv_type_id as conv_type_id_1,d.conv_content as conv_content_1,d.copy_num as copy_num_1"
                + ",d.reply_num as reply_num_1,d.atten_num as atten_num_1,d.like_num as like_num_1,d.comefrom as comefrom_1"
                + ",e.login_account as login_account_1,e.nick_name as nick_name_1,e.photo_path as photo_path_1"
                + ",e.photo_path_small as photo_path_small_1,e.photo_path_big as photo_path_big_1,e.eshortname as eshortname_1"
                + " from " + WeConvDao.TABLE_NAME + " b left join " + "we_staff" + " c on c.login_account=b.create_staff"
                + " left join " + WeConvDao.TABLE_NAME + " d on d.conv_id=b.conv_root_id and b.conv_type_id='05'"
                + " left join " + "we_staff" + " e on e.login_account=d.create_staff"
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
        return "conv_id=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        // Anything that is not a Conversation, including null, yields null key arguments.
        if (obj != null && (obj instanceof Conversation)) {
            Conversation data = (Conversation) obj;
            return new String[]{data.getConvId()};
        }
        return null;
    }

    @Override
    protected Object convert(Cursor cursor) {
        Conversation conv = new Conversation();
        conv.setConvId(cursor.getString(cursor.getColumnIndex("conv_id")));
        conv.setCreateStaff(cursor.getString(cursor.getColumnIndex("create_staff")));
        conv.setPostDate(cursor.getString(cursor.getColumnIndex("post_date")));
        conv.setConvTypeId(cursor.getString(cursor.getColumnIndex("conv_type_id")));
        conv.setConvContent(cursor.getString(cursor.getColumnIndex("conv_content")));
        conv.setCopyNum(cursor.getLong(cursor.getColumnIndex("copy_num")));
        conv.setReplyNum(cursor.getLong(cursor.getColumnIndex("reply_num")));
        conv.setAttenNum(cursor.getLong(cursor.getColumnIndex("atten_num")));
        conv.setLikeNum(cursor.getLong(cursor.getColumnIndex("like_num")));
        conv.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
        conv.setComeFrom(cursor.getString(cursor.getColumnIndex("comefrom")));
        conv.setPostToGroup(cursor.getString(cursor.getColumnIndex("post_to_group")));
        conv.setIsDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
        conv.setConvRootId(cursor.getString(cursor.getColumnIndex("conv_root_id")));
        conv.setCircleId(cursor.getString(cursor.getColumnIndex("circle_id")));
        String account = cursor.getString(cursor.getColumnIndex("login_account"));
        if (!WeUtils.isEmptyOrNull(account)) {
            Staff staff = new Staff();
            staff.setLoginAccount(account);
            staff.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
            staff.setEshortname(cursor.getString(cursor.getColumnIndex("eshortname")));
            staff.setPhotoPathMiddle(cursor.getString(cursor.getColumnIndex("photo_path")));
            staff.setPhotoPathBig(cursor.getString(cursor.getColumnIndex("photo_path_big")));
            staff.setPhotoPathSmall(cursor.getString(cursor.getColumnIndex("photo_path_small")));
            conv.setCreateStaffObj(staff);
        }

        // Example: a type '05' row with conv_root_id '42' and a we_conv row '42' gives conv_id_1 =
        // '42'. A type '01' row always gives null here because the join condition excludes it.
        String convid = cursor.getString(cursor.getColumnIndex("conv_id_1"));
        if (!WeUtils.isEmptyOrNull(convid)) {
            ConversationCopy cvc = new ConversationCopy();
            cvc.setConvId(convid);
            cvc.setCreateStaff(cursor.getString(cursor.getColumnIndex("create_staff_1")));
            cvc.setPostDate(cursor.getString(cursor.getColumnIndex("post_date_1")));
            cvc.setConvTypeId(cursor.getString(cursor.getColumnIndex("conv_type_id_1")));
            cvc.setConvContent(cursor.getString(cursor.getColumnIndex("conv_content_1")));
            cvc.setCopyNum(cursor.getLong(cursor.getColumnIndex("copy_num_1")));
            cvc.setReplyNum(cursor.getLong(cursor.getColumnIndex("reply_num_1")));
            cvc.setAttenNum(cursor.getLong(cursor.getColumnIndex("atten_num_1")));
            cvc.setLikeNum(cursor.getLong(cursor.getColumnIndex("like_num_1")));
            cvc.setComeFrom(cursor.getString(cursor.getColumnIndex("comefrom_1")));
            // The copy gets empty attachment and like lists; only the top conversation's
            // attachments and likes are loaded below.
            cvc.setAttachs(new ArrayList<>());
            cvc.setLikes(new ArrayList<>());
            String acc = cursor.getString(cursor.getColumnIndex("login_account_1"));
            if (!WeUtils.isEmptyOrNull(acc)) {
                Staff staff = new Staff();
                staff.setLoginAccount(acc);
                staff.setNickName(cursor.getString(cursor.getColumnIndex("nick_name_1")));
                staff.setEshortname(cursor.getString(cursor.getColumnIndex("eshortname_1")));
                staff.setPhotoPathMiddle(cursor.getString(cursor.getColumnIndex("photo_path_1")));
                staff.setPhotoPathBig(cursor.getString(cursor.getColumnIndex("photo_path_big_1")));
                staff.setPhotoPathSmall(cursor.getString(cursor.getColumnIndex("photo_path_small_1")));
                cvc.setCreateStaffObj(staff);
            }
            conv.setConvCopy(cvc);
        }

        // Each converted row issues two single-row lookups and two list queries keyed by its
        // conv_id. A page of 15 conversations therefore runs 60 extra queries.
        conv.setVote((Vote) mWeVoteDao.querySingle("conv_id=?", new String[]{conv.getConvId()}));
        conv.setTogether((Together) mWeTogetherDao.querySingle("conv_id=?", new String[]{conv.getConvId()}));

        conv.addAttachs((List) mWeAttachDao.query("conv_id=?", new String[]{conv.getConvId()}));
        conv.addLikes((List) mWeLikeDao.query("conv_id=?", new String[]{conv.getConvId()}));

        // Replies are not loaded with the conversation. WeReplyDao.queryPaged reads them by
        // conv_id.
        conv.setReplys(new ArrayList<>());

        return conv;
    }

    @Override
    protected ContentValues convert(Object obj) {
        if (obj != null && (obj instanceof Conversation)) {
            Conversation conv = (Conversation) obj;
            ContentValues cv = new ContentValues();
            cv.put("conv_id", conv.getConvId());
            cv.put("create_staff", conv.getCreateStaff());
            cv.put("post_date", conv.getPostDate());
            cv.put("conv_type_id", conv.getConvTypeId());
            cv.put("conv_content", conv.getConvContent());
            cv.put("copy_num", conv.getCopyNum());
            cv.put("reply_num", conv.getReplyNum());
            cv.put("atten_num", conv.getAttenNum());
            cv.put("like_num", conv.getLikeNum());
            cv.put("iscollect", conv.getIscollect());
            cv.put("comefrom", conv.getComeFrom());
            cv.put("post_to_group", conv.getPostToGroup());
            // conv_root_id is written from the attached copy's id. A conversation without a copy
            // is stored with getConvRootId.
            cv.put("conv_root_id", conv.getConvCopy() != null ? conv.getConvCopy().getConvId() : conv.getConvRootId());
            cv.put("is_draft", conv.getIsDraft());
            cv.put("circle_id", conv.getCircleId());
            return cv;
        }
        return null;
    }

    /**
     * Assigned once in the constructor and returned by getSQLSelect, which supplies the
     * select-and-join prefix for reads.
     */
    private String mSqlSelect;

    @Override
    protected String getSQLSelect() {
        return mSqlSelect;
    }

    @Override
    public void save(Object obj) throws SQLException {
        if (obj != null) {
            super.save(obj);
            Conversation data = (Conversation) obj;

            mWeStaffObjDao.save(data.getCreateStaffObj());
            mWeLikeDao.save(data.getLikes());
            mWeAttachDao.save(data.getAttachs());
            mWeReplyDao.save(data.getReplys());

            mWeTogetherDao.save(data.getTogether());
            mWeVoteDao.save(data.getVote());


            ConversationCopy conv = data.getConvCopy();
            if (conv != null && !WeUtils.isEmptyOrNull(conv.getConvId())) {
                mWeConvCopyDao.save(conv);

            }
        }
    }

    /**
     * With a groupId, it lists only that group's conversations in the circle. Without one, it
     * lists those posted to 'ALL' or 'PRIVATE'. Both exclude drafts and type '06'. Because SQL's
     * <> yields null on a null column, rows whose is_draft or conv_type_id is null are excluded as
     * well.
     */
    public static List<Conversation> queryPaged(SQLiteManager sqm, int page, String circleId, String groupId) {
        String where;
        String[] args;
        if (!WeUtils.isEmptyOrNull(groupId)) {
            where = "b.circle_id=? and b.post_to_group=? and b.is_draft<>'1' and b.conv_type_id<>'06'";
            args = new String[]{circleId, groupId};
        } else {
            where = "b.circle_id=? and b.post_to_group in ('ALL','PRIVATE') and b.is_draft<>'1' and b.conv_type_id<>'06'";
            args = new String[]{circleId};
        }
        // Adding 0 to conv_id forces a numeric comparison. Ids '9', '10' and '100' sort as 100,
        // 10, 9 rather than the text order 9, 100, 10. The two limit placeholders are passed on to
        // SQLiteManager.queryPaged together with the page.
        return (List<Conversation>) sqm.queryPaged(WeConvDao.class, page, where, "order by (0+b.conv_id) desc limit ?,?", args);
    }

    public static List<Conversation> queryPagedPrivateConvs(SQLiteManager sqm, int page, String circleId) {
        // Private posts in the circle created by the logged-in account, which is taken from
        // AppManager at call time.
        String where = "b.circle_id=? and b.post_to_group ='PRIVATE' and b.create_staff=? and b.is_draft<>'1' and b.conv_type_id<>'06'";
        String[] args = new String[]{circleId, AppManager.getInstance(WeApp.get()).getLoginAccount()};
        return (List<Conversation>) sqm.queryPaged(WeConvDao.class, page, where, "order by (0+b.conv_id) desc limit ?,?", args);
    }

    public static List<Conversation> queryPagedMyConvs(SQLiteManager sqm, int page) {
        // Every non-draft conversation created by the logged-in account, across all circles.
        String where = "b.create_staff=? and b.is_draft<>'1' and b.conv_type_id<>'06'";
        String[] args = new String[]{AppManager.getInstance(WeApp.get()).getLoginAccount()};
        return (List<Conversation>) sqm.queryPaged(WeConvDao.class, page, where, "order by (0+b.conv_id) desc limit ?,?", args);
    }

    public static List<Conversation> queryPagedMyConvs(SQLiteManager sqm, String loginAccount, int page) {
        // Same filter as the overload above, for any given account instead of the logged-in one.
        String where = "b.create_staff=? and b.is_draft<>'1' and b.conv_type_id<>'06'";
        String[] args = new String[]{loginAccount};
        return (List<Conversation>) sqm.queryPaged(WeConvDao.class, page, where, "order by (0+b.conv_id) desc limit ?,?", args);
    }

    public static List<Conversation> queryPagedAttenConvs(SQLiteManager sqm, int page) {
        // Conversations flagged iscollect = '1' across all circles; no bind arguments are needed.
        String where = " b.iscollect='1' and b.is_draft<>'1' and b.conv_type_id<>'06'";
        return (List<Conversation>) sqm.queryPaged(WeConvDao.class, page, where, "order by (0+b.conv_id) desc limit ?,?", new String[0]);
    }

    public static void delete(SQLiteManager sqm, String convId) {
        // All eight statements share the same one-element argument list, and execSQLs receives
        // them paired in order.
        List<String> sqls = new ArrayList<String>();
        List<List<?>> args = new ArrayList<List<?>>();
        List<String> para = new ArrayList<String>();
        para.add(convId);

        sqls.add(sSqlDelWeConv);
        args.add(para);

        sqls.add(sSqlDelWeLike);
        args.add(para);

        sqls.add(sSqlDelWeAttach);
        args.add(para);

        sqls.add(sSqlDelWeReply);
        args.add(para);

        sqls.add(sSqlDelWeTogether);
        args.add(para);

        sqls.add(sSqlDelWeTogetherStaff);
        args.add(para);

        sqls.add(sSqlDelWeVote);
        args.add(para);

        sqls.add(sSqlDelWeVoteOption);
        args.add(para);

        sqm.execSQLs(sqls, args);
    }

}
