/*
 * Event that sends a data service request for the app id found in the view's prepared parameters.
 * fire builds a DsParam and hands it to the interactor, whose callback is built around this event;
 * setInteractor must run before fire, since fire calls the interactor directly.
 */
package com.telvanex.framework.mapp.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.MappUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessEvent implements IEvent {

    private static final String TAG = BusinessEvent.class.getSimpleName();

    View view;
    private JSONObject params;
    MappManager mappManager;
    BaseActivity activity;

    AuthGetDsInteractor interactor;

    String appId;

    /**
     * Created with this event at construction; setInteractor attaches it to each interactor it
     * receives.
     */
    AbstractCallback<DsResult> callback = new BusinessEventCallback(this);

    public BusinessEvent(View view, JSONObject params) {
        this.view = view;
        this.params = params;

        mappManager = MappManager.getInstance(view.getContext());
    }

    @Override
    public void fire() {
        Bundle params = MappUtils.prepareParams(view, this.params);
        // Bundle.getString yields null for a missing key, which TextUtils.isEmpty treats like an
        // empty id.
        appId = params.getString("appid");
        if (TextUtils.isEmpty(appId)) {
            // Only logs; nothing is requested in this case.
            LogHelper.i(TAG, "appid is null, finish the activity.");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("appid", appId);
            DsParam.Factory factory = new DsParam.Factory();
            factory.add("dsid", "9");
            // The parameters entry is JSON object text holding just the appid.
            factory.add("parameters", new JSONObject(map).toString());
            interactor.execute(factory);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setInteractor(AuthGetDsInteractor interactor) {
        this.interactor = interactor;
        this.interactor.setCallback(callback);
    }

}
