/*
 * Connects the URL-post interactor to WeSelectAreaPresenter. Errors and responses are posted to
 * the main thread as runnables that reach the area view. Start and finish show and close the
 * progress dialog directly on the activity view, with no posting.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.R;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;

import org.json.JSONObject;

final class PostWithUrlCallback implements PostWithUrlInteractor.Callback {
    final WeSelectAreaPresenter presenter;

    PostWithUrlCallback(WeSelectAreaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(String msg) {
        presenter.mainThread.post(new PostErrorRunnable(this, msg));
    }

    @Override
    public final void onFinish() {
        presenter.baseView.closeProgressDialog();
    }

    @Override
    public final void onRespond(JSONObject response) {
        presenter.mainThread.post(new PostRespondRunnable(this, response));
    }

    @Override
    public final void onStart() {
        presenter.baseView.showProgressDialog(presenter.activity.getString(R.string._txt_getting_data));
    }
}
