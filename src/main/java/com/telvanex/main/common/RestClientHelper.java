/*
 * Runs calls through the app component's REST client on a cached thread pool and hands the result
 * back to an IHttpResponse on the main thread. onHttpStart runs on the caller's thread before the
 * work is queued, and onHttpFinish always runs last on the main thread. post and upload treat
 * return code "0000" as success, while postwithUrl treats a missing or empty "errcode" field as
 * success.
 */
package com.telvanex.main.common;

import android.text.TextUtils;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.main.WeApp;

/**
 * Restclient《==》Connection 实用Helper
 */
public class RestClientHelper {

	/**
	 * 请求
	 * @param param
	 * @param url
	 * @param callback
	 */
	public static void post(final DsParam param, final String url, final IHttpResponse callback)
	{
		final MainThread mainThread = WeApp.getComponent().getMainThread();
		callback.onHttpStart();
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				// The blocking network call runs on the pool thread; only the callbacks are posted
				// to the main thread.
				final DsResult result = WeApp.getComponent().getRestClient().post(param, url);

				mainThread.post(new Runnable() {
					@Override
					public void run() {

						// A null result calls neither onHttpSuccess nor onHttpFailure; only
						// onHttpFinish runs.
						if (result != null)
						{
							if ("0000".equals(result.getReturnCode()))
							{
								callback.onHttpSuccess(result.getJSON());
							}
							else
							{
								callback.onHttpFailure(result.getJSON());
							}
						}

						callback.onHttpFinish();
					}
				});
			}
		});
	}

	/**
	 * 请求
	 * @param param
	 * @param url
	 * @param callback
	 */
	public static void postwithUrl(final DsParam param, final String url, final IHttpResponse callback)
	{
		final MainThread mainThread = WeApp.getComponent().getMainThread();
		callback.onHttpStart();
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				final DsResult result = WeApp.getComponent().getRestClient().postwithurl(param, url);
				mainThread.post(new Runnable() {
					@Override
					public void run() {

						// optString returns "" for a missing key, so {"data":1} counts as success
						// while {"errcode":"40001"} gives onHttpFailure(null). A null result or
						// JSON also fails here.
						if (result != null && result.getJSON() != null && TextUtils.isEmpty(result.getJSON().optString("errcode")))
						{
							callback.onHttpSuccess(result.getJSON());
						}
						else
						{
							callback.onHttpFailure(null);
						}

						callback.onHttpFinish();
					}
				});
			}
		});

	}

	public static void upload(final DsParam param, final String url, final IHttpResponse callback)
	{
		final MainThread mainThread = WeApp.getComponent().getMainThread();
		callback.onHttpStart();
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				// Same flow as post, but the request goes through the client's upload call.
				final DsResult result = WeApp.getComponent().getRestClient().upload(param, url);

				mainThread.post(new Runnable() {
					@Override
					public void run() {

						if (result != null)
						{
							if ("0000".equals(result.getReturnCode()))
							{
								callback.onHttpSuccess(result.getJSON());
							}
							else
							{
								callback.onHttpFailure(result.getJSON());
							}
						}

						callback.onHttpFinish();
					}
				});
			}
		});
	}
}
