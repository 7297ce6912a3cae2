/*
 * Hands a finished request's DsResult to its callback. Non-empty getAllinfo text goes to
 * onHttpSuccess, anything else counts as a failure, and onHttpFinish is always called last.
 */
package com.telvanex.framework.component.widget;

import android.text.TextUtils;

import com.telvanex.framework.data.entity.DsResult;

final class ResultDeliverRunnable implements Runnable {

    final PostRequestRunnable request;

    private final DsResult result;

    ResultDeliverRunnable(PostRequestRunnable runnable, DsResult ds) {
        request = runnable;
        result = ds;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(result.getAllinfo())) {
            request.response.onHttpSuccess(result.getAllinfo());
        } else {
            request.response.onHttpFailure();
        }
        request.response.onHttpFinish();
    }
}
