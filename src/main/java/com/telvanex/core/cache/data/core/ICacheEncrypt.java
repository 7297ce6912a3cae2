package com.telvanex.core.cache.data.core;

/**
 * Turns cache text into the form it is stored in; ICacheDecrypt reads it back.
 */
public interface ICacheEncrypt {
    String encrypt(String data);
}
