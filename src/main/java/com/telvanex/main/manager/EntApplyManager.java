/*
 * Keeps an in-memory list of join-enterprise applications, filled from the database and kept
 * sorted by the JoinEntInfo comparator. Lookups and edits lock on the list itself. add replaces an
 * equal entry before re-sorting, so after add there is a single copy of that entry. Neither add
 * nor remove calls notifyDataSetChanged, so callers must send the change broadcast themselves.
 */
package com.telvanex.main.manager;

import android.content.Context;
import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.model.JoinEntInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntApplyManager {
	
	private static volatile EntApplyManager sManager;
	private List<JoinEntInfo> mDataAll;	
	private Context mContext;
	private Comparator<JoinEntInfo> mComparator;


	private EntApplyManager(Context context) {
		mDataAll = new ArrayList<JoinEntInfo>();
		mComparator = new JoinEntInfo.ComparatorJoinEntInfo<JoinEntInfo>();
		this.mContext = context;
	}

	public static EntApplyManager getInstance(Context context) {
		if (sManager == null) {
			synchronized (EntApplyManager.class) {
				if (sManager == null) {
					sManager = new EntApplyManager(context);
				}
			}
		}
		return sManager;
	}
	
	/**
	 * Appends without clearing, sorting or locking. A second call duplicates the rows, and the
	 * list stays in database order until the next add or remove sorts it.
	 */
	public void loadFromDB() {
		SQLiteManager mSQLiteManager = SQLiteManager.getInstance(mContext);
		List<JoinEntInfo> data = (List<JoinEntInfo>)mSQLiteManager.query(JoinEntApplyDao.class, null, null);
		if(data != null && !data.isEmpty() ) {
			mDataAll.addAll(data);
		}
	}
	
	/**
	 * Hands out the live list rather than a copy, so reads through it bypass the lock the other
	 * methods use.
	 */
	public List<JoinEntInfo> getmDataAll() {
		return mDataAll;
	}

	public int getCount(){
		synchronized (mDataAll) {
			return mDataAll.size();
		}
	}
	
	public JoinEntInfo getJoinEntInfo(String nodeId) {
		synchronized (mDataAll) {
			// Finds the entry with a probe built from only nodeId, so whether it matches depends
			// on how JoinEntInfo.equals compares.
			int index = mDataAll.indexOf(new JoinEntInfo(nodeId));
			if(index != -1) {
				return mDataAll.get(index);
			}
			return null;
		}
	}
	
	public void add(JoinEntInfo info){
		synchronized (mDataAll) {
			// Removing an equal entry first means an updated info replaces the old one instead of
			// sitting beside it. The sort then moves it to its ordered position.
			int index = mDataAll.indexOf(info);
			if(index != -1) {
				mDataAll.remove(index);
			}
			mDataAll.add(info);
			Collections.sort(mDataAll, mComparator);
		}
	}
	
	public void remove(JoinEntInfo info){
		synchronized (mDataAll) {
			mDataAll.remove(info);
			Collections.sort(mDataAll, mComparator);
		}
	}
	
	public void notifyDataSetChanged() {
		WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_JOINENT_DATA_CHANGE"));
	}
	
	/**
	 * Only drops the instance. The next getInstance starts with an empty list that loadFromDB must
	 * refill.
	 */
	public static void clearup() {
		sManager = null;
	}
	
	
}
