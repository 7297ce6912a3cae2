/*
 * Sends one data-source request off the UI thread and hands the result back. `run` posts `param`
 * under `dsId` through the app component's REST client, then queues a `DsResultNotifier` on
 * `mainThread`. The notifier later reads `responseCallback` from this task.
 */
package com.telvanex.framework.natives;

import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;

final class DsRequestTask implements Runnable
{
    final DsParam param;

    final String dsId;

    final MainThread mainThread;

    final IHttpResponse responseCallback;

    DsRequestTask(DsParam dsparam, String s, MainThread mainthread, IHttpResponse ihttpresponse)
    {
        param = dsparam;
        dsId = s;
        mainThread = mainthread;
        responseCallback = ihttpresponse;
    }

    @Override
    public final void run()
    {
        DsResult dsresult = DaggerApp.getComponent().getRestClient().post(param, dsId);
        // The result is posted rather than delivered here, so the callback methods run through
        // `mainThread` and not on the thread that waited for `post` to return.
        mainThread.post(new DsResultNotifier(this, dsresult));
	}
}
