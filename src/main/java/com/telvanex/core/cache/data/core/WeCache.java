package com.telvanex.core.cache.data.core;

/**
 * A cached result: its key and its text. With an encryptor the text is stored encrypted.
 */
public class WeCache {
    private WeCacheKey cacheKey;
    private String cacheData;
    private ICacheEncrypt cacheEncrypt;

    public WeCache(WeCacheKey cacheKey, String cacheData) {
        this.cacheKey = cacheKey;
        this.cacheData = cacheData;
    }

    public WeCacheKey getCacheKey() {
        return cacheKey;
    }

    public String getCacheData() {
        return cacheData;
    }

    public ICacheEncrypt getCacheEncrypt() {
        return cacheEncrypt;
    }
}
