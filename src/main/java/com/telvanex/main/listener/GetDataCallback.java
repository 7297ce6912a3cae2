/*
 * Callback with a single method, onFinish, that takes no arguments and returns no result.
 */
package com.telvanex.main.listener;

public	interface GetDataCallback {
	void onFinish();
}
