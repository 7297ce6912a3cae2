package com.telvanex.core.cache.data.core;

/**
 * Turns stored cache text back into plain text before it is parsed.
 */
public interface ICacheDecrypt {
    String decrypt(String data);
}
