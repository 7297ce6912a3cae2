/*
 * Fetches each DsResult by posting the DsParam through RestAPI, with no caching and no change to
 * the returned result.
 */
package com.telvanex.framework.data.datastore;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

import javax.inject.Inject;

/**
 * {@link DataStore} implementation based on {@link RestAPI}
 */
public class RestDataStore implements DataStore {

    private RestAPI restApi;

    @Inject
    public RestDataStore(RestAPI restApi) {
        this.restApi = restApi;
    }

    @Override
    public DsResult get(DsParam param) {
        return restApi.post(param);
    }

}
