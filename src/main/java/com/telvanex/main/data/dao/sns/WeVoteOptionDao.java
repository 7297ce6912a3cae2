/*
 * Maps VoteOption objects, each one choice of a vote with its description and vote count, to rows
 * of we_vote_option. WeVoteDao saves them after the vote and reads them back by conv_id.
 */
package com.telvanex.main.data.dao.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.BaseDao;
import com.telvanex.main.model.sns.VoteOption;

public class WeVoteOptionDao extends BaseDao {

	public final static String TABLE_NAME = "we_vote_option";

	public WeVoteOptionDao(SQLiteDatabase db) {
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
		// An option is identified by its conv_id and option_id together, so option ids need only
		// be unique within one vote.
		return "conv_id=? and option_id=?";
	}

	@Override
	protected String[] getPKArgs(Object entity) {
		String[] d = null;
		if (entity != null && entity instanceof VoteOption) {
			VoteOption t = (VoteOption) entity;
			d = new String[] { t.getConvId(), t.getOptionId() };
		}
		return d;
	}

	@Override
	protected Object convert(Cursor cs) {
		VoteOption t = new VoteOption();
		t = new VoteOption();
		t.setConvId(cs.getString(cs.getColumnIndex("conv_id")));
		t.setOptionId(cs.getString(cs.getColumnIndex("option_id")));
		t.setOptionDesc(cs.getString(cs.getColumnIndex("option_desc")));
		// vote_num is read as a long, the same type as the vote totals in WeVoteDao.
		t.setVoteNum(cs.getLong(cs.getColumnIndex("vote_num")));
		return t;
	}

	@Override
	protected ContentValues convert(Object entity) {
		// Returns null for null or non-VoteOption input; otherwise all four columns are put,
		// including the key pair.
		ContentValues cv = null;
		if (entity != null && entity instanceof VoteOption) {
			VoteOption t = (VoteOption) entity;
			cv = new ContentValues();
			cv.put("conv_id", t.getConvId());
			cv.put("option_id", t.getOptionId());
			cv.put("option_desc", t.getOptionDesc());
			cv.put("vote_num", t.getVoteNum());
		}
		return cv;
	}

}
