package com.telvanex.core.cache.data.core;

/**
 * Receives the cached text of a query; null when nothing is cached under the key.
 */
public interface ICacheParse {
    void parseCacheData(String data);
}
