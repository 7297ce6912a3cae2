/*
 * Maps staff records to and from rows of the recently_circle_staffs table. Rows are keyed by
 * circle and login account together, so one person can have a separate row in each circle. The two
 * convert methods mirror each other over the same seven columns. getPKClause and getPKArgs give
 * the key as a clause plus values in matching order.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.Staff;

public class RecentlyCircleStaffsDao extends BaseDao {
    public static final String TABLE_NAME = "recently_circle_staffs";

    public RecentlyCircleStaffsDao(SQLiteDatabase sql) {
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
        // The first placeholder takes the circle id and the second the login account, which is the
        // order getPKArgs builds its array in.
        return "circle_id=? and login_account=?";
    }

    @Override
    protected String[] getPKArgs(Object obj) {
        String ids[] = null;
        // Anything that is not a Staff, including null, yields a null array rather than key
        // values.
        if (obj != null && obj instanceof Staff) {
            Staff s = (Staff) obj;
            ids = new String[]{s.getCircleId(), s.getLoginAccount()};
        }
        return ids;
    }

    @Override
    protected Object convert(Cursor cursor) {
        Staff staff = new Staff();
        staff.setCircleId(cursor.getString(cursor.getColumnIndex("circle_id")));
        staff.setLoginAccount(cursor.getString(cursor.getColumnIndex("login_account")));
        staff.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
        // The photo_path column holds the middle-size photo path; the small and big sizes have
        // their own columns.
        staff.setPhotoPathMiddle(cursor.getString(cursor.getColumnIndex("photo_path")));
        staff.setPhotoPathSmall(cursor.getString(cursor.getColumnIndex("photo_path_small")));
        staff.setPhotoPathBig(cursor.getString(cursor.getColumnIndex("photo_path_big")));
        staff.setEshortname(cursor.getString(cursor.getColumnIndex("eshortname")));
        return staff;
    }

    @Override
    protected ContentValues convert(Object obj) {
        ContentValues cv = null;
        if(obj!=null&&obj instanceof Staff){
            Staff staff = (Staff)obj;
            cv = new ContentValues();
            cv.put("circle_id",staff.getCircleId());
            cv.put("login_account",staff.getLoginAccount());
            cv.put("nick_name",staff.getNickName());
            cv.put("photo_path",staff.getPhotoPathMiddle());
            cv.put("photo_path_small",staff.getPhotoPathSmall());
            cv.put("photo_path_big",staff.getPhotoPathBig());
            cv.put("eshortname",staff.getEshortname());
        }
        return cv;
    }
}
