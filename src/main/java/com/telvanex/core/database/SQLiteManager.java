/*
 * Owns the open database, a registry of DAOs keyed by class name, and a single background thread
 * for writes. Reads such as counts and queries run at once on the caller's thread through the DAO.
 * Writes are wrapped in task objects and posted to that thread, so they run one at a time in
 * posting order and the caller gets no result or error. changeDB can point the manager and every
 * registered DAO at another database file.
 */
package com.telvanex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.telvanex.core.database.dao.WeCacheDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager {

	/**
	 * Set by each constructor call; it is not created on demand.
	 */
	private static volatile SQLiteManager instance;

	private volatile String dbName;
	private final Object lock = new Object();
	private Map<String, BaseDao> daos = new HashMap<String, BaseDao>();
	volatile SQLiteDatabase database;
	private Handler handler;

	/**
	 * Returns the most recently constructed manager, or null before one exists; the context is not
	 * read.
	 */
	public static SQLiteManager getInstance(Context context) {
		return instance;
	}

	/**
	 * Opening the writable database here runs DBHelper's create or upgrade scripts if the file
	 * needs them, before the write thread starts.
	 */
	public SQLiteManager(DBHelper helper) {
		instance = this;
		dbName = helper.dbName;
		database = helper.getWritableDatabase();
		// The thread keeps running for posted writes, and its looper serializes every task posted
		// through handler.
		HandlerThread ht = new HandlerThread("DB Write Thread");
		ht.start();
		handler = new Handler(ht.getLooper());
		registerDao(new WeCacheDao(database));
	}

	public void changeDB(DBHelper helper) {
		// Checked twice, with the second check under lock, so only one switch happens for a given
		// name and the DAOs are repointed together with the manager field. A helper with the same
		// name as the current one is ignored.
		if (!dbName.equals(helper.dbName)) {
			synchronized (lock) {
				if (!dbName.equals(helper.dbName)) {
					database = helper.getWritableDatabase();
					dbName = helper.dbName;
					for (BaseDao dao : daos.values()) {
						dao.setDatabase(database);
					}
				}
			}
		}
	}

	/**
	 * Like every write below, this does nothing when no DAO is registered for clazz.
	 */
	public void delete(Class<?> clazz, String sql, List<List<String>> argsList) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new DeleteListTask(this, dao, sql, argsList));
		}
	}

	public void delete(Class<?> clazz, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new DeleteTask(this, dao, sql, args));
		}
	}

	public void execSQL(String sql) {
		if (handler != null) {
			handler.post(new ExecSqlRunnable(this, sql));
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		if (handler != null) {
			handler.post(new ExecSqlArgsRunnable(this, sql, bindArgs));
		}
	}

	/**
	 * 批量执行sql，如果其中有一条执行失败，会全部回滚
	 * 
	 * @param sqls
	 *            生成sql语句列表，参数用？占位
	 * @param argsList
	 *            sql语句中占位的参数列表，必须和sqls一一对应
	 */
	public void execSQLs(List<String> sqls, List<List<?>> argsList) {
		if (handler != null && sqls != null && sqls.size() != 0) {
			handler.post(new BatchSqlTask(this, sqls, argsList));
		}
	}

	public int getCount(Class<?> clazz, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		return dao == null ? 0 : dao.getCount(sql, args);
	}

	/**
	 * clazz must be the DAO class itself, since registerDao keys each DAO by its own class name.
	 */
	public BaseDao getDao(Class<?> clazz) {
		synchronized (lock) {
			return daos.get(clazz.getName());
		}
	}

	public int getPageCount(Class<?> clazz, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		return dao == null ? 0 : dao.getPageCount(sql, args);
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return database;
	}

	/**
	 * Returns null when no DAO is registered, but an empty list when the DAO finds nothing.
	 */
	public List<?> query(Class<?> clazz, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		return dao == null ? null : dao.query(sql, args);
	}

	/**
	 * Runs raw SQL on the caller's thread and returns each row as a map from column name to text
	 * value; a repeated column name keeps the last value. A query error is printed and yields the
	 * rows read so far, usually none.
	 */
	public List<Map<String, String>> queryList(String sql, String[] args) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				do {
					Map<String, String> obj = new HashMap<String, String>();
					int count = cursor.getColumnCount();
					for (int i = 0; i < count; i++) {
						obj.put(cursor.getColumnName(i), cursor.getString(i));
					}
					items.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return items;
	}

	public List<?> queryPaged(Class<?> clazz, int pageIndex, String sql, String order, String[] args) {
		BaseDao dao = getDao(clazz);
		return dao == null ? null : dao.queryPaged(pageIndex, sql, order, args);
	}

	public Object querySingle(Class<?> clazz, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		return dao == null ? null : dao.querySingle(sql, args);
	}

	/**
	 * Reads only the first row and returns its columns as text in column order; an empty list
	 * means no row or a failed query.
	 */
	public List<String> rawQuerySingle(String sql, String[] args) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				int count = cursor.getColumnCount();
				for (int i = 0; i < count; i++) {
					result.add(cursor.getString(i));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * A second DAO of the same class replaces the first.
	 */
	public void registerDao(BaseDao dao) {
		daos.put(dao.getClass().getName(), dao);
	}

	public void save(Class<?> clazz, Object obj) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new SaveObjectTask(this, dao, obj));
		}
	}

	/**
	 * The whole list is saved in one transaction on the write thread by SaveListTask.
	 */
	public void save(Class<?> clazz, List<?> list) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new SaveListTask(this, dao, list));
		}
	}
	
	public void update(Class<?> clazz, ContentValues values, String sql, String[] args) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new UpdateTask(this, dao, values, sql, args));
		}
	}

	public void update(Class<?> clazz, Object obj) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new UpdateObjectTask(this, dao, obj));
		}
	}

	public void update(Class<?> clazz, List<ContentValues> cvList, String sql, List<List<String>> argsList) {
		BaseDao dao = getDao(clazz);
		if (dao != null && handler != null) {
			handler.post(new UpdateListTask(this, dao, cvList, sql, argsList));
		}
	}

}
