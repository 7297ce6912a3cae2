/*
 * Maps rows of we_like to Like objects. A like is keyed by conv_id plus like_staff, so one staff
 * member has at most one row per id. WeReplyDao also stores likes on replies here, with the reply
 * id placed in conv_id.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Like;

public class WeLikeDao extends BaseDao {

    public static final String TABLE_NAME = "we_like";

    public WeLikeDao(SQLiteDatabase db) {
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
        // Composite key: the same staff member liking two different ids gives two rows.
        return "conv_id=? and like_staff=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        if (obj != null && (obj instanceof Like)) {
            Like like = (Like) obj;
            return new String[]{like.getConvId(), like.getLikeStaff()};
        }
        return null;
    }

    @Override
    protected Object convert(Cursor cursor) {
        Like like = new Like();
        like.setConvId(cursor.getString(cursor.getColumnIndex("conv_id")));
        like.setLikeStaff(cursor.getString(cursor.getColumnIndex("like_staff")));
        like.setLikeStaffNickname(cursor.getString(cursor.getColumnIndex("like_staff_nickname")));
        like.setLikeDate(cursor.getString(cursor.getColumnIndex("like_date")));
        return like;
    }

    @Override
    protected ContentValues convert(Object obj) {
        if (obj != null && (obj instanceof Like)) {
            Like like = (Like) obj;
            if (WeUtils.isEmptyOrNull(like.getLikeStaff())) {
                return null;
            }
            if (WeUtils.isEmptyOrNull(like.getConvId())) {
                return null;
            }
            ContentValues cv = new ContentValues();
            cv.put("conv_id", like.getConvId());
            cv.put("like_staff", like.getLikeStaff());
            cv.put("like_staff_nickname", like.getLikeStaffNickname());
            cv.put("like_date", like.getLikeDate());
            return cv;
        }
        return null;
    }

}
