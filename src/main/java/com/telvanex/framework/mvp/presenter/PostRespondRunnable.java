/*
 * Hands the JSON response of a URL post to the area view's onPostRespond, running on the main
 * thread after PostWithUrlCallback posts it there.
 */
package com.telvanex.framework.mvp.presenter;

import org.json.JSONObject;

final class PostRespondRunnable implements Runnable {
    final PostWithUrlCallback callback;
    final JSONObject response;

    PostRespondRunnable(PostWithUrlCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        callback.presenter.areaView.onPostRespond(response);
    }
}
