/*
 * Reads and writes DsResult values through WeCacheHelper, keyed by the string form of the DsParam,
 * so two params with equal toString text share one entry.
 */
package com.telvanex.framework.data.datastore;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.cache.data.core.WeCache;
import com.telvanex.core.cache.data.core.WeCacheKey;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * {@link DataStore} implementation based on {@link WeCacheHelper}.
 */
public class CacheDataStore implements DataStore {

    private WeCacheHelper cacheHelper;

    @Inject
    public CacheDataStore(WeCacheHelper cacheHelper) {
        this.cacheHelper = cacheHelper;
    }

    @Override
    public DsResult get(DsParam param) {
        WeCacheKey key = new WeCacheKey("", param.toString());
        JSONObject object = cacheHelper.query(key);
        // A missing entry returns null rather than an empty result, so callers can tell a cache
        // miss apart.
        return object == null ? null : new DsResult(object.toString());

    }

    public void save(DsParam key, DsResult data) {
        WeCacheKey cacheKey = new WeCacheKey("", key.toString());
        // The result is stored as its JSON text, which get later wraps back into a DsResult.
        cacheHelper.save(new WeCache(cacheKey, data.getJSON().toString()));
    }

}
