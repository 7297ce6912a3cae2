/*
 * Stores Vote records in we_vote, keyed by conv_id, with their options in we_vote_option through a
 * WeVoteOptionDao built on the same database. Saving writes the vote row and then its option list.
 * Reading a vote row also queries its options, so each Vote comes back with them filled in.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.Vote;

import java.util.ArrayList;

public class WeVoteDao extends BaseDao {

	public final static String TABLE_NAME = "we_vote";
	private WeVoteOptionDao mWeVoteOptionDao;

	public WeVoteDao(SQLiteDatabase db) {
		super(db);
		mWeVoteOptionDao = new WeVoteOptionDao(db);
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
		return "conv_id=?";
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		String[] d = null;
		if (entity != null && entity instanceof Vote) {
			Vote t = (Vote) entity;
			d = new String[] { t.getConvId() };
		}
		return d;
	}

	@Override
	protected Object convert(Cursor cs) {
		Vote t = new Vote();
		t.setConvId(cs.getString(cs.getColumnIndex("conv_id")));
		t.setTitle(cs.getString(cs.getColumnIndex("title")));
		// The two counts are stored and read as long values, while the flags and finish date stay
		// strings.
		t.setVoteAllNum(cs.getLong(cs.getColumnIndex("vote_all_num")));
		t.setIsMulti(cs.getString(cs.getColumnIndex("is_multi")));
		t.setFinishDate(cs.getString(cs.getColumnIndex("finishdate")));
		t.setIsVoted(cs.getString(cs.getColumnIndex("isvoted")));
		t.setVoteUserNum(cs.getLong(cs.getColumnIndex("vote_user_num")));
		// Each vote row read runs one more query on we_vote_option filtered by this conv_id; the
		// raw cast requires that query to return an ArrayList.
		t.setVoteOptions((ArrayList)mWeVoteOptionDao.query("conv_id=?", new String[] { t.getConvId() }));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		ContentValues cv = null;
		if (entity != null && entity instanceof Vote) {
			Vote t = (Vote) entity;
			cv = new ContentValues();
			cv.put("conv_id", t.getConvId());
			cv.put("title", t.getTitle());
			cv.put("vote_all_num", t.getVoteAllNum());
			cv.put("is_multi", t.getIsMulti());
			cv.put("finishdate", t.getFinishDate());
			cv.put("isvoted", t.getIsVoted());
			cv.put("vote_user_num", t.getVoteUserNum());
		}
		return cv;
	}

	@Override
	public void save(Object entity) throws SQLException {
		// A null entity does nothing; any other entity must be a Vote, as the cast follows
		// super.save.
		if (entity != null) {
			super.save(entity);
			Vote t = (Vote) entity;
			mWeVoteOptionDao.save(t.getVoteOptions());
		}
	}

}
