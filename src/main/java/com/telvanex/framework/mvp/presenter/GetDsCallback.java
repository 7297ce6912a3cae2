/*
 * Routes data-source events for a GetDsPresenter to the UI. Cached and successful results are
 * wrapped in runnables and posted to the main thread. Start, completion, failure and re-login act
 * on the activity view or the manager directly.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.manager.MappManager;

final class GetDsCallback extends AbstractCallback {
    final GetDsPresenter presenter;

    GetDsCallback(GetDsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCached(Object res) {
        // The cast requires the interactor to pass a DsResult; any other non-null type throws
        // ClassCastException.
        DsResult result = (DsResult) res;
        presenter.mainThread.post(new CachedResultRunnable(this, result));
    }

    @Override
    public final void onCompleted() {
        presenter.activityView.closeProgressDialog();
    }

    @Override
    public final void onFailure(Object res) {
        DsResult result = (DsResult) res;
        // A null result or an empty message falls back to the generic server-error string, so both
        // branches show some text.
        if (result == null || Utils.strEmpty(result.getMsg())) {
            presenter.activityView.toast(presenter.activity.getString(R.string._txt_server_error), 80);
        } else {
            presenter.activityView.toast(result.getMsg(), 80);
        }
    }

    @Override
    public final void onStart() {
        presenter.activityView.showProgressDialog(presenter.activity.getString(R.string._txt_getting_data));
    }

    @Override
    public final void onSuccess(Object res) {
        DsResult result = (DsResult) res;
        presenter.mainThread.post(new DsRespondRunnable(this, result));
    }

    @Override
    public final void reLogin() {
        MappManager.getInstance(presenter.activity).showLogin(presenter.activity);
    }
}
