package com.telvanex.core.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key, up to a total size in bytes; the least recently used go first.
 */
public class LRULimitedMemoryCache extends LruCache<String, Bitmap> {

    public LRULimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
