/*
 * Upload interactor that keeps UploadInteractor's callback sequence and file deletion but sends
 * the request through RestAPI.modifyavatar instead of api.upload.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

import java.util.concurrent.Executor;

public class ModifyAvatarInteractor extends UploadInteractor {

    public ModifyAvatarInteractor(Executor executor, RestAPI api) {
        super(executor, api);
    }

    @Override
    protected DsResult getResult(DsParam req){
        return api.modifyavatar(req);
    }

}
