/*
 * Passes a successful data-source result's JSON to the presenter's view through onRespond, on the
 * main thread where GetDsCallback posts it.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.data.entity.DsResult;

final class DsRespondRunnable implements Runnable {
    final GetDsCallback callback;
    final DsResult result;

    DsRespondRunnable(GetDsCallback callback, DsResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.presenter.view.onRespond(result.getJSON());
    }
}
