package com.telvanex.core.cache.data.core;

import com.telvanex.core.common.EncryptHelper;

/**
 * Identifies a cached result by the request url and its parameters.
 */
public class WeCacheKey {
    private String url;
    private String requestParams;

    public WeCacheKey(String url, String requestParams) {
        this.url = url;
        this.requestParams = requestParams;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestParams() {
        return requestParams;
    }

    /**
     * MD5 hex of url and parameters: the row id of the cache entry.
     */
    public String hash() {
        return EncryptHelper.byte2hex(EncryptHelper.encryptMD5(url + "\n" + requestParams), false);
    }
}
