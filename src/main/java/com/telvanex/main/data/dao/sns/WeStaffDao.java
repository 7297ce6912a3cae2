/*
 * Maps StaffFull objects to rows of the we_staff table and back, as a BaseDao subclass that
 * supplies the table name, a row-matching where clause with its arguments, and two convert
 * methods. convert(Cursor) builds a StaffFull from the current cursor row, and convert(Object)
 * flattens one into ContentValues under the same column names, so the two must be kept in step
 * when a column is added. A row is matched either by login account or by fafa_jid.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.StaffFull;

public class WeStaffDao extends BaseDao {

	public final static String TABLE_NAME = "we_staff";
	
 	public WeStaffDao(SQLiteDatabase db){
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
		// The two placeholders are filled in order from the array getPKArgs returns, so a row
		// matches when either column equals the given value.
		return "login_account=? or fafa_jid=?";
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		// An entity that is null or not a StaffFull yields null instead of an argument array.
		String[] d = null;
		if(entity != null && entity instanceof StaffFull){
			StaffFull t = (StaffFull)entity;
			// When the fafa jid is null or empty, the login account fills both slots; for login
			// "alice" and jid "" the arguments are {"alice","alice"}, matching rows whose
			// login_account or fafa_jid is "alice".
			d = new String[]{t.getLoginAccount(),WeUtils.isEmptyOrNull(t.getFafaJid())?t.getLoginAccount():t.getFafaJid()};
		}
		return d;
	}

	@Override
	protected Object convert(Cursor cs) {
		// getColumnIndex returns -1 for a column the cursor lacks, so the query that feeds this
		// method must select every column named here.
		StaffFull t = new StaffFull();
		t.setLoginAccount(cs.getString(cs.getColumnIndex("login_account")));
		t.setNickName(cs.getString(cs.getColumnIndex("nick_name")));
		// The photo_path column holds the middle-sized photo path; the small and big sizes have
		// their own columns.
		t.setPhotoPathMiddle(cs.getString(cs.getColumnIndex("photo_path")));
		t.setPhotoPathSmall(cs.getString(cs.getColumnIndex("photo_path_small")));
		t.setPhotoPathBig(cs.getString(cs.getColumnIndex("photo_path_big")));
		t.setDeptId(cs.getString(cs.getColumnIndex("dept_id")));
		t.setDeptName(cs.getString(cs.getColumnIndex("dept_name")));
		t.setEno(cs.getString(cs.getColumnIndex("eno")));
		t.setEname(cs.getString(cs.getColumnIndex("ename")));
		t.setEshortname(cs.getString(cs.getColumnIndex("eshortname")));
		t.setSelfDesc(cs.getString(cs.getColumnIndex("self_desc")));
		t.setDuty(cs.getString(cs.getColumnIndex("duty")));
		t.setBirthday(cs.getString(cs.getColumnIndex("birthday")));
		t.setSpecialty(cs.getString(cs.getColumnIndex("specialty")));
		t.setHobby(cs.getString(cs.getColumnIndex("hobby")));
		t.setWorkPhone(cs.getString(cs.getColumnIndex("work_phone")));
		t.setMobile(cs.getString(cs.getColumnIndex("mobile")));
		t.setTotalPoint(cs.getString(cs.getColumnIndex("total_point")));
		t.setRegisterDate(cs.getString(cs.getColumnIndex("register_date")));
		t.setActiveDate(cs.getString(cs.getColumnIndex("active_date")));
		t.setAttenStaffNum(cs.getString(cs.getColumnIndex("attenstaff_num")));
		t.setFansNum(cs.getString(cs.getColumnIndex("fans_num")));
		t.setPublishNum(cs.getString(cs.getColumnIndex("publish_num")));
		t.setFafaJid(cs.getString(cs.getColumnIndex("fafa_jid")));
		t.setSexId(cs.getString(cs.getColumnIndex("sex_id")));
		t.setAuthLevel(cs.getString(cs.getColumnIndex("auth_level")));
		t.setMicroUse(cs.getString(cs.getColumnIndex("micro_use")));
		t.setMobileIsBind(cs.getString(cs.getColumnIndex("mobile_is_bind")));
		t.setOpenId(cs.getString(cs.getColumnIndex("open_id")));
		t.setCircleid(cs.getString(cs.getColumnIndex("circle_id")));
		t.setCirclename(cs.getString(cs.getColumnIndex("circle_name")));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		// Null or non-StaffFull input returns null rather than empty values; every field is put,
		// so a getter that returns null writes null into its column.
		ContentValues cv = null;
		if(entity != null && entity instanceof StaffFull){
			StaffFull t = (StaffFull)entity;
			cv = new ContentValues();
			cv.put("login_account", t.getLoginAccount());
			cv.put("nick_name", t.getNickName());
			cv.put("photo_path", t.getPhotoPathMiddle());
			cv.put("photo_path_small", t.getPhotoPathSmall());
			cv.put("photo_path_big", t.getPhotoPathBig());
			cv.put("dept_id", t.getDeptId());
			cv.put("dept_name", t.getDeptName());
			cv.put("eno", t.getEno());
			cv.put("ename", t.getEname());
			cv.put("eshortname", t.getEshortname());
			cv.put("self_desc", t.getSelfDesc());
			cv.put("duty", t.getDuty());
			cv.put("birthday", t.getBirthday());
			cv.put("specialty", t.getSpecialty());
			cv.put("hobby", t.getHobby());
			cv.put("work_phone", t.getWorkPhone());
			cv.put("mobile", t.getMobile());
			cv.put("total_point", t.getTotalPoint());
			cv.put("register_date", t.getRegisterDate());
			cv.put("active_date", t.getActiveDate());
			cv.put("attenstaff_num", t.getAttenStaffNum());
			cv.put("fans_num", t.getFansNum());
			cv.put("publish_num", t.getPublishNum());
			cv.put("fafa_jid", t.getFafaJid());
			cv.put("sex_id", t.getSexId());
			cv.put("auth_level", t.getAuthLevel());
			cv.put("micro_use", t.getMicroUse());
			cv.put("mobile_is_bind", t.getMobileIsBind());
			cv.put("open_id", t.getOpenId());
			cv.put("circle_id", t.getCircleid());
			cv.put("circle_name", t.getCirclename());
		}
		return cv;
	}
}
