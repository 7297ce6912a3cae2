/*
 * Load callback that passes an untyped result on success, or an untyped value on failure.
 */
package com.telvanex.main.listener;

public interface LoadDataCallback {
    void onSuccess(Object data);
    void onFailed(Object x);
}
