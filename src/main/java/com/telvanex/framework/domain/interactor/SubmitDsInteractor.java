/*
 * Posts a request through RestAPI's post without a URL and reports through its Callback: onStart,
 * then onRespond, relogin or onError, then onFinish.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class SubmitDsInteractor extends AbstractInteractor<DsParam, SubmitDsInteractor.Callback> {

    RestAPI api;

    public SubmitDsInteractor(Executor executor, RestAPI api) {
        super(executor);
        this.api = api;
    }

    @Override
    protected void exec(DsParam req) {
        if (callback != null ) {
            callback.onStart();
            DsResult result = api.post(req);
            // A null result triggers no outcome callback, only onFinish.
            if (result != null) {

                // Both the 0000 and 9990 branches require JSON, so a result without JSON goes to
                // onError whatever its code.
                if (result.getJSON() != null && "0000".equals(result.getReturnCode())) {
                    callback.onRespond(result.getJSON());
                } else if (result.getJSON() != null && "9990".equals(result.getReturnCode())) {
                    callback.relogin();
                } else {
                    callback.onError(result.getMsg());
                }
            }
            callback.onFinish();
        }
    }

    public interface Callback extends Interactor.Callback {

        void onStart();

        void onFinish();

        void relogin();
        void onError(String msg);

        void onRespond(JSONObject jsonObject);
    }

}
