package com.telvanex.framework.data.entity;

/**
 * Builds a request object. Interactors call create on their worker thread.
 */
public interface Creator<T> {
    T create();
}
