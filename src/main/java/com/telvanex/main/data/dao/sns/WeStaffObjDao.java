/*
 * Reuses WeStaffDao's we_staff table and where clause but reads and writes only the login account,
 * nickname, enterprise short name and three photo paths, as lightweight Staff objects. The other
 * staff columns are left out in both directions.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Staff;

public class WeStaffObjDao extends WeStaffDao {

	public WeStaffObjDao(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		String[] d = null;
		if(entity != null && entity instanceof Staff){
			Staff t = (Staff)entity;
			// Only the login account is used as the argument.
			d = new String[]{t.getLoginAccount()};
		}
		return d;
	}
	
	@Override
	protected Object convert(Cursor cs) {
		Staff t = new Staff();
		t.setLoginAccount(cs.getString(cs.getColumnIndex("login_account")));
		t.setNickName(cs.getString(cs.getColumnIndex("nick_name")));
		t.setPhotoPathMiddle(cs.getString(cs.getColumnIndex("photo_path")));
		t.setPhotoPathSmall(cs.getString(cs.getColumnIndex("photo_path_small")));
		t.setPhotoPathBig(cs.getString(cs.getColumnIndex("photo_path_big")));
		t.setEshortname(cs.getString(cs.getColumnIndex("eshortname")));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		ContentValues cv = null;
		if(entity != null && entity instanceof Staff){
			Staff t = (Staff)entity;
			// A Staff with a null or empty login account gives null instead of values, as does any
			// entity that is not a Staff.
			if(!WeUtils.isEmptyOrNull(t.getLoginAccount())){
				cv = new ContentValues();
				cv.put("login_account", t.getLoginAccount());
				cv.put("nick_name", t.getNickName());
				cv.put("eshortname", t.getEshortname());
				cv.put("photo_path", t.getPhotoPathMiddle());
				cv.put("photo_path_big", t.getPhotoPathBig());
				cv.put("photo_path_small", t.getPhotoPathSmall());
			}
		}
		return cv;
	}
}
