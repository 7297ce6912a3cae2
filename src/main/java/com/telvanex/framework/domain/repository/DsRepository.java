/*
 * Lookup contract keyed by DsParam: read a cached result, fetch data, and store a result.
 */
package com.telvanex.framework.domain.repository;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

public interface DsRepository {
    DsResult getCache(DsParam req);

    DsResult getData(DsParam req);

    void saveCache(DsParam req, DsResult result);
}
