/*
 * Result callback with no payload, answered by either onSuccess or onFailed.
 */
package com.telvanex.main.listener;

public interface OnResponseListener {

    void onSuccess();

    void onFailed();

}
