/*
 * Runs on the main thread after an upload response. It tells the binder manager to bind the
 * uploaded image's URL, the prefix followed by the file id, to the click and view that started the
 * upload.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.BindManager;

final class NotifyBinderRunnable implements Runnable {
    final ImagePickPresenter presenter;
    final DsParam param;
    final String url;
    final String fileId;

    NotifyBinderRunnable(ImagePickPresenter presenter, DsParam param, String url, String fileId) {
        this.presenter = presenter;
        this.param = param;
        this.url = url;
        this.fileId = fileId;
    }

    @Override
    public final void run() {
        BindManager.getInstance(presenter.activity).notifyBinder(param.getClick(), param.getView(), url + fileId);
    }
}
