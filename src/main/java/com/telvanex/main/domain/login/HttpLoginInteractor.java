/*
 * Runs a login through an HttpLogin and reports progress to a Callback, using the executor it
 * passes to the AbstractInteractor base. exec signals onStart, makes the login call, and routes
 * the result to onSuccess or onFailure. When no callback is set, nothing runs, not even the login
 * call.
 */
package com.telvanex.main.domain.login;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.interactor.AbstractInteractor;
import com.telvanex.framework.domain.interactor.Interactor;

import java.util.concurrent.Executor;

public class HttpLoginInteractor extends AbstractInteractor<DsParam, HttpLoginInteractor.Callback> {
    private HttpLogin login;

    public HttpLoginInteractor(Executor executor, HttpLogin login) {
        super(executor);
        this.login = login;
    }

    @Override
    protected void exec(DsParam params) {
        if (callback != null) {
            callback.onStart();
            DsResult result = login.login(params);
            // Success needs a non-null result whose return code is exactly "0000"; a null result
            // goes to onFailure, so that handler must accept null.
            if (result != null && "0000".equals(result.getReturnCode())) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        }
    }

    public static interface Callback extends Interactor.Callback {
        void onStart();

        void onFailure(DsResult result);

        void onSuccess(DsResult result);
    }
}
