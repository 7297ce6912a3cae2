/*
 * Sends a submission to a data source. fire reads the component's app id and its click's dsid,
 * builds parameters from the view with MappUtils.genParamsJson, adds the OPENID constant and runs
 * a SubmitDsInteractor. setInteractor must be called before fire, since it supplies the interactor
 * and registers the SubmitEventCallback that reports the outcome on the activity.
 */
package com.telvanex.framework.mapp.event;

import android.text.TextUtils;
import android.view.View;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONObject;

public class SubmitEvent implements IEvent {

    static final String TAG = SubmitEvent.class.getSimpleName();

    private Component component;
    BaseActivity activity;

    JSONObject params;

    String appId;
    String funId;

    Click click;
    View view;


    public SubmitEvent(View view, Component component, Click click, JSONObject params) {
        this.view = view;
        this.component = component;
        this.click = click;
        this.params = params;

        this.appId = component.getAppId();
        this.funId = click.getFunId();

        // The cast throws ClassCastException when the view's context is not a BaseActivity.
        activity = (BaseActivity) view.getContext();
    }

    @Override
    public void fire() {
        if (!(view.getContext() instanceof BaseActivity)) {
            throw new IllegalArgumentException("the view's context is not extends from BaseActivity.");
        }
        // Both ids are read again from the component; if either is empty the method logs and
        // returns, so no request is made and no callback runs.
        String appId = component.getAppId();
        String dsid = component.getClick().getDsid();
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(dsid)) {
            LogHelper.i(TAG, "appid or dsid is null.");
            return;
        }
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        String jsonparams = MappUtils.genParamsJson(view, this.params);
        DsParam.Factory factory = new DsParam.Factory();
        factory.add("appid", appId)
                .add("openid", openId)
                .add("dsid", dsid)
                .add("parameters", jsonparams);
        // Throws NullPointerException if setInteractor has not been called first.
        interactor.execute(factory);
    }

    SubmitDsInteractor interactor;

    public void setInteractor(SubmitDsInteractor interactor) {
        this.interactor = interactor;
        this.interactor.setCallback(callback);
    }

    /**
     * Java runs field initializers before the constructor body, so callback already exists when
     * setInteractor passes it to the interactor.
     */
    private SubmitDsInteractor.Callback callback = new SubmitEventCallback(this);
}
