/*
 * Uploads a request's data and reports through its Callback, then deletes the request's file if it
 * still exists. getResult is the override point, which ModifyAvatarInteractor uses to change the
 * endpoint.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

import java.util.concurrent.Executor;

/**
 * 上传文件
 */
public class UploadInteractor extends AbstractInteractor<DsParam, UploadInteractor.Callback> {

    RestAPI api;

    public UploadInteractor(Executor executor, RestAPI api) {
        super(executor);
        this.api = api;
    }

    @Override
    protected void exec(DsParam req) {
        if (callback != null) {
            callback.onStart();
            DsResult result = getResult(req);
            if (result != null) {
                if (result.getJSON() != null && "0000".equals(result.getReturnCode())) {
                    // onRespond also receives the original request alongside the result.
                    callback.onRespond(result, req);
                } else {
                    callback.onError("");
                }
            }
            // The file is deleted after every outcome, including a null result, and before
            // onFinish, so callbacks must not rely on it afterwards.
            if (req.getFile() != null && req.getFile().exists()) {
                req.getFile().delete();
            }
            callback.onFinish();
        }
    }

    protected DsResult getResult(DsParam req){
        return api.upload(req);
    }

    public interface Callback extends Interactor.Callback {

        void onStart();

        void onFinish();

        void onError(String msg);

        void onRespond(DsResult result, DsParam req);
    }

}
