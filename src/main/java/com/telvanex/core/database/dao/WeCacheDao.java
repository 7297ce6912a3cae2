/*
 * Maps WeCache objects to and from rows of the we_caches table for BaseDao. Each row holds a key's
 * url and request params, its cached text, and the key's hash as primary key.
 */
package com.telvanex.core.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.cache.data.core.WeCache;
import com.telvanex.core.cache.data.core.WeCacheKey;
import com.telvanex.core.database.BaseDao;

public class WeCacheDao extends BaseDao {
    public final static String TABLE_NAME = "we_caches";

    public WeCacheDao(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }


    @Override
    protected String getPKClause() {
        return "_id=?";
    }

    @Override
    protected Object convert(Cursor cursor) {
        // getColumnIndex returns -1 for an absent column, so the query must include the url,
        // request_params and cache_data columns for these reads.
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String params = cursor.getString(cursor.getColumnIndex("request_params"));
        WeCacheKey key = new WeCacheKey(url, params);

        String content = cursor.getString(cursor.getColumnIndex("cache_data"));
        WeCache cache = new WeCache(key, content);

        return cache;
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues values = null;
        if (o != null && o instanceof WeCache) {
            WeCache cache = (WeCache) o;
            values = new ContentValues();

            // The key hash is both the row id and, through getPKArgs, the argument bound to
            // "_id=?", so keys with the same hash share one row.
            values.put("_id", cache.getCacheKey().hash());
            values.put("url", cache.getCacheKey().getUrl());
            values.put("request_params", cache.getCacheKey().getRequestParams());
            // When an encryptor is set, the encrypted text is stored; convert(Cursor) passes the
            // stored text to WeCache as it is.
            values.put("cache_data",cache.getCacheEncrypt() == null ? cache.getCacheData() :cache.getCacheEncrypt().encrypt(cache.getCacheData()));
        }

        return values;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected String[] getPKArgs(Object o) {
        String[] args = null;
        if (o != null && o instanceof WeCache) {
            args = new String[]{((WeCache) o).getCacheKey().hash()};
        }
        return args;
    }
}
