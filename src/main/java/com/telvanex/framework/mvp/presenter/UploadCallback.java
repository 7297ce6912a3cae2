/*
 * Handles upload interactor events for a BasePresenter. Start and finish drive its progress
 * dialog, and errors show a toast. A response becomes an image URL that NotifyUploadRunnable
 * delivers on the main thread.
 */
package com.telvanex.framework.mvp.presenter;

import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.interactor.UploadInteractor;

final class UploadCallback implements UploadInteractor.Callback {
    final BasePresenter presenter;

    UploadCallback(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(String msg) {
        // A null or empty message falls back to the generic submit-error string. The dialog is
        // then closed so it does not stay open after a failure.
        if (!TextUtils.isEmpty(msg)) {
            presenter.mvpView.toast(msg, 80);
        } else {
            presenter.mvpView.toast(presenter.activity.getString(R.string._txt_submit_error), 80);
        }
        presenter.mvpView.closeProgressDialog();
    }

    @Override
    public final void onFinish() {
        presenter.mvpView.closeProgressDialog();
    }

    @Override
    public final void onRespond(DsResult result, DsParam param) {
        // "fileid" is tried first, and "file_id" only when that is empty, so a response using
        // either key yields the same id.
        String fileId = result.getJSON().optString("fileid");
        fileId = TextUtils.isEmpty(fileId) ? result.getJSON().optString("file_id") : fileId;
        final String url = Utils.getAbsoluteUrl(presenter.settings.getString("KEY_SERVER"), "/getfile/image/original/");
        presenter.mainThread.post(new NotifyUploadRunnable(this, url, fileId, param));
    }

    @Override
    public final void onStart() {
        presenter.mvpView.showProgressDialog(presenter.activity.getString(R.string._txt_submitting), false);
    }
}
