/*
 * Turns a `DsResult` into calls on its task's `IHttpResponse`. A non-empty allinfo counts as
 * success and an empty one as failure; both pass `getJSON()` and then call `onHttpFinish`.
 */
package com.telvanex.framework.natives;

import android.text.TextUtils;

import com.telvanex.framework.data.entity.DsResult;

final class DsResultNotifier
    implements Runnable
{
    final DsRequestTask task;

    final DsResult result;

    DsResultNotifier(DsRequestTask dsrequesttask, DsResult dsresult)
    {
        task = dsrequesttask;
        result = dsresult;
    }

    @Override
    public final void run()
    {
        // When allinfo is null, no callback runs at all, not even `onHttpFinish`.
        if(result.getAllinfo() != null)
        {
            if(!TextUtils.isEmpty(result.getAllinfo()))
                task.responseCallback.onHttpSuccess(result.getJSON());
            else
                task.responseCallback.onHttpFailure(result.getJSON());
            // `onHttpFinish` always comes after either success or failure, never before.
            task.responseCallback.onHttpFinish();
        }
    }
}
