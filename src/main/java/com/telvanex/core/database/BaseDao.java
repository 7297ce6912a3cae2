/*
 * Maps one table to objects through subclass hooks and runs its reads and writes. Subclasses
 * supply the table name, the conversions between objects and rows, the primary-key clause with its
 * arguments, and the page size. The read methods build select text from the cached prefixes plus
 * an optional where clause, turn each row with convert(Cursor), and always close the cursor.
 * Writes go straight to the current database, which SQLiteManager can swap through setDatabase.
 */
package com.telvanex.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDao {

	/**
	 * Volatile so that a swap made by setDatabase on one thread is seen by reads on other threads.
	 */
	private volatile SQLiteDatabase database;
	private String countSql;
	private String selectSql;

	/**
	 * getTableName is called here, before the subclass constructor body runs, so it must not rely
	 * on subclass instance fields.
	 */
	public BaseDao(SQLiteDatabase db) {
		database = db;
		countSql = "select count(1) from " + getTableName();
		selectSql = "select * from " + getTableName();
	}

	final void setDatabase(SQLiteDatabase db) {
		database = db;
	}

	protected abstract ContentValues convert(Object obj);

	protected abstract Object convert(Cursor cursor);

	/**
	 * Each inner list is one delete with its own arguments, run in order. This method opens no
	 * transaction itself, so a failure part way leaves earlier deletes in place unless a caller
	 * wraps it, as DeleteListTask does.
	 */
	public void delete(String sql, List<List<String>> argsList) throws SQLException {
		if (argsList == null || argsList.size() == 0)
			return;

		for (List<String> args : argsList) {
			String[] argNames = new String[args.size()];
			args.toArray(argNames);
			delete(sql, argNames);
		}
	}

	public void delete(String sql, String[] args) throws SQLException {
		database.delete(getTableName(), sql, args);
	}

	public int getCount(String sql, String[] args) {
		String str = "";
		Cursor cursor = null;
		int count = 0;
		// An empty or null clause counts the whole table; otherwise the clause is appended after "
		// where ".
		if (!TextUtils.isEmpty(sql))
			str = " where " + sql;

		try {
			// A SQLException is printed and swallowed, so a failed count reads as 0, the same as
			// an empty table.
			cursor = database.rawQuery(countSql + str, args);
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	protected abstract String[] getPKArgs(Object obj);

	protected abstract String getPKClause();

	/**
	 * Rounds up: 45 rows with a page size of 20 give ceil(2.25) = 3 pages, and no rows give 0.
	 */
	public int getPageCount(String sql, String[] args) {
		return (int) Math.ceil((double) getCount(sql, args) / getPageSize());
	}

	protected abstract int getPageSize();

	/**
	 * Subclasses may override this to select from another statement; query, queryPaged and
	 * querySingle all build on it.
	 */
	protected String getSQLSelect() {
		return selectSql;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return database;
	}

	protected abstract String getTableName();

	/**
	 * Returns an empty list, not null, both when nothing matches and when the query fails.
	 */
	public List<?> query(String sql, String[] args) {
		List<Object> items = new ArrayList<Object>();
		String str = "";
		Cursor cursor = null;
		if (!TextUtils.isEmpty(sql))
			str = " where " + sql;
		try {
			cursor = database.rawQuery(getSQLSelect() + str, args);
			if (cursor.moveToFirst()) {
				do {
					items.add(convert(cursor));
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

	public List<?> queryPaged(int pageIndex, String sql, String order, String[] args) {
		List<Object> items = new ArrayList<Object>();
		String str = "";
		Cursor cursor = null;
		if (!TextUtils.isEmpty(sql))
			str = " where " + sql;

		// Paging is applied only when order is given. The offset and then the page size are
		// appended as the last two bind values, so order must end with two placeholders that take
		// them. For pageIndex 2 and a page size of 20 the extra values are "40" and "20". Without
		// order, all matching rows come back.
		if (!TextUtils.isEmpty(order)) {
			if (args == null) {
				args = new String[0];
			}
			List<String> argList = new ArrayList<String>(Arrays.asList(args));
			str = str + " " + order;
			argList.add(String.valueOf(getPageSize() * pageIndex));
			argList.add(String.valueOf(getPageSize()));
			args = new String[argList.size()];
			argList.toArray(args);
		}

		try {
			cursor = database.rawQuery(getSQLSelect() + str, args);
			if (cursor.moveToFirst()) {
				do {
					items.add(convert(cursor));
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

	/**
	 * Only the first row is converted; returns null when nothing matches or the query fails.
	 */
	public Object querySingle(String sql, String[] args) {
		String str = "";
		Object item = null;
		Cursor cursor = null;
		if (!TextUtils.isEmpty(sql))
			str = " where " + sql;

		try {
			cursor = database.rawQuery(getSQLSelect() + str, args);
			if (cursor.moveToFirst()) {
				item = convert(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	/**
	 * Upsert by primary key: updates the row matched by getPKClause with getPKArgs, and inserts
	 * only when no row was changed. Nothing happens when the object is null, the key clause is
	 * empty, convert returns null, or no key arguments are produced.
	 */
	public void save(Object obj) throws SQLException {
		if (obj == null || TextUtils.isEmpty(getPKClause()))
			return;

		ContentValues values = convert(obj);
		if (values != null) {
			String[] args = getPKArgs(obj);
			if (args == null || args.length == 0)
				return;
			int i = database.update(getTableName(), values, getPKClause(), args);
			if (i == 0) {
				database.insert(getTableName(), null, values);
			}
		}
	}

	public void save(List<?> list) throws SQLException {
		if (list == null || list.size() == 0)
			return;

		for (Object obj : list) {
			save(obj);
		}
	}

	public void update(ContentValues values, String sql, String[] args) throws SQLException {
		database.update(getTableName(), values, sql, args);
	}

	/**
	 * Same guards as save, but it never inserts, so an object with no matching row changes
	 * nothing.
	 */
	public void update(Object obj) throws SQLException {
		if (obj == null || TextUtils.isEmpty(getPKClause()))
			return;

		ContentValues values = convert(obj);
		if (values != null) {
			String[] args = getPKArgs(obj);
			if (args == null || args.length == 0)
				return;
			database.update(getTableName(), values, getPKClause(), args);
		}
	}

	/**
	 * argsList is read by position, so it needs at least as many entries as cvList; the i-th
	 * values are applied with the i-th argument list.
	 */
	public void update(List<ContentValues> cvList, String sql, List<List<String>> argsList) throws SQLException {
		if (cvList == null || cvList.size() == 0)
			return;

		int i = 0;
		for (ContentValues cv : cvList) {
			List<String> args = argsList.get(i);
			String[] argNames = new String[args.size()];
			args.toArray(argNames);
			update(cv, sql, argNames);
			i++;
		}
	}

}
