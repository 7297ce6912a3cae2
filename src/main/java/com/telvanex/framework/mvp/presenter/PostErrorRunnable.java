/*
 * Passes a failure message from a URL post to the area view's onPostFailure, on the main thread
 * where PostWithUrlCallback posts it.
 */
package com.telvanex.framework.mvp.presenter;

final class PostErrorRunnable implements Runnable {
    final PostWithUrlCallback callback;
    final String message;

    PostErrorRunnable(PostWithUrlCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        callback.presenter.areaView.onPostFailure(message);
    }
}
