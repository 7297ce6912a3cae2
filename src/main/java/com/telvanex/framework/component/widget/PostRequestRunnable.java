/*
 * Posts the given DsParam to the given URL through the app's REST client on whatever thread runs
 * it. It then posts a ResultDeliverRunnable to the MainThread, which passes the DsResult to the
 * PriviewHttpResponse callbacks.
 */
package com.telvanex.framework.component.widget;

import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;

final class PostRequestRunnable implements  Runnable {

    final PreviewContextCloudActivity activity;

    final String url;

    final DsParam param;

    final PreviewContextCloudActivity.PriviewHttpResponse response;

    private final MainThread thread;

    PostRequestRunnable(PreviewContextCloudActivity act, DsParam ds, String urlAddress, MainThread mt , PreviewContextCloudActivity.PriviewHttpResponse callback) {
        activity = act;
        param = ds;
        url = urlAddress;
        thread = mt;
        response = callback;
    }

    @Override
    public final void run() {
        final DsResult result = DaggerApp.getComponent().getRestClient().postwithurl(param, url);
        thread.post(new ResultDeliverRunnable(this, result));
    }

}
