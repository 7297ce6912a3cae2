/*
 * Hands a cached data-source result's JSON to the presenter's view through onCached, on the main
 * thread where GetDsCallback posts it.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.data.entity.DsResult;

final class CachedResultRunnable implements Runnable {
    final GetDsCallback callback;
    final DsResult result;

    CachedResultRunnable(GetDsCallback callback, DsResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.presenter.view.onCached(result.getJSON());
    }
}
