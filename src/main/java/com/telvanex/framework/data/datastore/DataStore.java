package com.telvanex.framework.data.datastore;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

/**
 * Interface that represents a data store from where data is retrieved.
 */
public interface DataStore {
    /**
     * Get an {@link DsResult} which represents a result data.
     *
     * @return The {@link DsResult} instance obtained
     */
    DsResult get(DsParam param);

}
