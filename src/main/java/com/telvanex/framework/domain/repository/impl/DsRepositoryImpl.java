/*
 * Implements DsRepository by delegating cached reads and writes to CacheDataStore and data fetches
 * to RestDataStore, both supplied by injection.
 */
package com.telvanex.framework.domain.repository.impl;

import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.repository.DsRepository;

import javax.inject.Inject;

public class DsRepositoryImpl implements DsRepository {

    private RestDataStore restDataStore;
    private CacheDataStore cacheDataStore;

    /**
     * Injected constructor; DsRepositoryImpl_Factory calls it with instances from its two
     * providers.
     */
    @Inject
    public DsRepositoryImpl(RestDataStore restDataStore, CacheDataStore cacheDataStore) {
        this.restDataStore = restDataStore;
        this.cacheDataStore = cacheDataStore;
    }

    @Override
    public DsResult getCache(DsParam req) {
        return cacheDataStore.get(req);
    }

    @Override
    public DsResult getData(DsParam req) {
        // Reads only from RestDataStore; the cache is written by callers through saveCache, not
        // here.
        return restDataStore.get(req);
    }

    @Override
    public void saveCache(DsParam req, DsResult result) {
        cacheDataStore.save(req, result);
    }

}
