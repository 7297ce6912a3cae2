/*
 * Reads, writes and deletes cache entries through one shared helper. Each call goes to
 * SQLiteManager with WeCacheDao and matches rows by "_id" against the key's hash(). A read returns
 * either a JSONObject or a string handed to an ICacheParse callback, which can first pass through
 * an ICacheDecrypt.
 */
package com.telvanex.core.cache.data;

import android.content.Context;
import android.text.TextUtils;

import com.telvanex.core.cache.data.core.ICacheDecrypt;
import com.telvanex.core.cache.data.core.ICacheParse;
import com.telvanex.core.cache.data.core.WeCache;
import com.telvanex.core.cache.data.core.WeCacheKey;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.database.dao.WeCacheDao;

import org.json.JSONObject;

/**
 * 缓存读写
 */
public class WeCacheHelper {

    /**
     * The first getInstance call sets this context; later calls reuse it and ignore their own
     * argument.
     */
    private Context context;
    //单例
    public static volatile WeCacheHelper sCacheHelper;

    private WeCacheHelper(Context context) {
        this.context = context;
    }
    public static WeCacheHelper getInstance(Context context) {
        // Double-checked locking: the field is volatile, so other threads see the finished
        // instance once it is set.
        if (sCacheHelper == null) {
            synchronized (WeCacheHelper.class) {
                if (sCacheHelper == null) {
                    sCacheHelper = new WeCacheHelper(context);
                }
            }
        }
        return sCacheHelper;
    }

    /**
     * 清除所有的缓存
     */
    public void clear() {
        // A null selection with no arguments removes every row of the cache table.
        SQLiteManager.getInstance(context).delete(WeCacheDao.class, null, new String[0]);
    }

    /**
     * 删除指定的缓存
     */
    public void delete(WeCacheKey key) {
        SQLiteManager.getInstance(context).delete(WeCacheDao.class, "_id=?", new String[]{key.hash()});
    }

    /**
     * 查询缓存并解析为JSON
     */
    public JSONObject query(WeCacheKey key) {
        try {
            WeCache cache = (WeCache) SQLiteManager.getInstance(context).querySingle(WeCacheDao.class, "_id=?", new String[]{key.hash()});
            // Missing or empty data returns null without parsing; malformed JSON is caught below
            // and also returns null.
            if (cache != null && !TextUtils.isEmpty(cache.getCacheData())) {
                return new JSONObject(cache.getCacheData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询未加密过的缓存
     */
    public void query(WeCacheKey key, ICacheParse iCacheParse) {
        query(key, iCacheParse, null);
    }

    /**
     * 查询缓存
     */
    public void query(WeCacheKey key, ICacheParse iCacheParse, ICacheDecrypt iCacheDecrypt) {
        WeCache cache = (WeCache) SQLiteManager.getInstance(context).querySingle(WeCacheDao.class, "_id=?", new String[]{key.hash()});
        // Without a parser the query still runs, but its result is dropped.
        if (iCacheParse != null) {
            if (cache == null) {
                // A missing entry still calls the parser, with null, so callers can fall back.
                iCacheParse.parseCacheData(null);
                return;
            }
            if (iCacheDecrypt != null) {
                // Decrypt gets the raw stored string, and its result goes straight to the parser.
                iCacheParse.parseCacheData(iCacheDecrypt.decrypt(cache.getCacheData()));
            } else {
                iCacheParse.parseCacheData(cache.getCacheData());
            }
        }
    }

    /**
     * 保存缓存
     */
    public void save(WeCache weCache) {
        try {
            // Failures are logged and swallowed, so the caller cannot tell that a save failed.
            SQLiteManager.getInstance(context).save(WeCacheDao.class, weCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
