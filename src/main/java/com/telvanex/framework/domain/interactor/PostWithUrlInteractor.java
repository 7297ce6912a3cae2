/*
 * Posts a request to the URL it carries and reports through its own Callback: onStart, then
 * onRespond with the JSON or onError with the message, then onFinish.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class PostWithUrlInteractor extends AbstractInteractor<DsParam, PostWithUrlInteractor.Callback> {

    RestAPI api;

    public PostWithUrlInteractor(Executor executor, RestAPI api) {
        super(executor);
        this.api = api;
    }

    @Override
    protected void exec(DsParam req) {
        // Without a callback, or with an empty URL, the request is not sent and no callback fires.
        if (callback != null && !Utils.strEmpty(req.getUrl())) {
            callback.onStart();
            DsResult result = api.post(req, req.getUrl());
            // A null result skips both onRespond and onError, but onFinish still follows.
            if (result != null) {

                if (result.getJSON() != null && "0000".equals(result.getReturnCode())) {
                    callback.onRespond(result.getJSON());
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

        void onError(String msg);

        void onRespond(JSONObject jsonObject);
    }

}
