/*
 * Callback contract for an HTTP request's start, finish, and JSON failure or success results.
 */
package com.telvanex.core.net.http;

import org.json.JSONObject;

public interface IHttpResponse {
	public void onHttpStart();

	public void onHttpFinish();

	public void onHttpFailure(JSONObject json);

	public void onHttpSuccess(JSONObject json);
}
