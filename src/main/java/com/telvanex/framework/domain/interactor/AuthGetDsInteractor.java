/*
 * Serves a data request through DsRepository and reports through an AbstractCallback. A request
 * that already carries a value is answered at once. Otherwise any cached result is reported first,
 * then fresh data is fetched, cached on return code 0000 and reported.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.repository.DsRepository;

import java.util.concurrent.Executor;

/**
 * 请求REST数据源
 */
public class AuthGetDsInteractor extends AbstractInteractor<DsParam, AbstractCallback<DsResult>> {

    DsRepository repository;

    public AuthGetDsInteractor(Executor executor, DsRepository repository) {
        super(executor);
        this.repository = repository;
    }

    @Override
    protected void exec(DsParam req) {
        // With no callback set, nothing is fetched or cached.
        if (callback != null) {

            // A non-empty value on the request's item is wrapped as the result directly, and
            // onCompleted is not called on this path.
            if (req.getDsItem()!=null && !Utils.strEmpty(req.getDsItem().getDsValue())){
                DsResult result=new DsResult(req.getDsItem().getDsValue());
                callback.onSuccess(result);
            }else{
                DsResult cachedResult = repository.getCache(req);
                if (cachedResult != null && cachedResult.getJSON() != null) {
                    callback.onCached(cachedResult);
                } else {
                    // onStart fires only when the cache held no result with JSON; either way the
                    // fetch below still runs.
                    callback.onStart();
                }
                DsResult result = repository.getData(req);
                if (result != null) {
                    if ("0000".equals(result.getReturnCode())) {
                        repository.saveCache(req, result);
                        callback.onSuccess(result);
                    } else if ("9990".equals(result.getReturnCode()) &&  req.isNeedLogin()) {
                        callback.reLogin();
                    } else {
                        callback.onFailure(result);
                    }
                } else {
                    callback.onFailure(null);
                }
                callback.onCompleted();
            }

        }
    }

}
