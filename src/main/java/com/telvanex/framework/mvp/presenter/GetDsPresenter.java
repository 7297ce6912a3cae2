/*
 * Requests data-source content for a view. Both load overloads build parameters from a
 * Datasource.Item, add openid, appid and dsid, and run the AuthGetDsInteractor, whose results go
 * to a GetDsCallback built with this presenter. They differ only in where parameter values come
 * from: a Bundle, or an app and function id pair. The activity must also implement
 * BaseActivityMvpView and the view must be a GetDsMvpView, or the constructor's casts throw.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.mvp.view.MvpView;

import javax.inject.Inject;

public class GetDsPresenter extends Presenter {

    BaseActivityMvpView activityView;
    AuthGetDsInteractor authGetDsInteractor;

    Activity activity;
    GetDsMvpView view;

    MainThread mainThread;

    @Inject
    public GetDsPresenter(AuthGetDsInteractor authGetDsInteractor, Activity activity, MainThread mainThread, MvpView view) {
        this.authGetDsInteractor = authGetDsInteractor;
        this.activity = activity;
        this.mainThread = mainThread;
        // callback is a field initializer, run before this body, so a non-null callback is
        // registered.
        this.authGetDsInteractor.setCallback(callback);
        this.activityView = (BaseActivityMvpView) activity;
        this.view = (GetDsMvpView) view;
    }

    public void load(Datasource.Item item, String openid, String appId, Bundle bundle) {
        // A null item requests nothing, so no callback runs.
        if (item == null) {
            return;
        }
        String jsonparams = "";
        if (item.getParams() != null) {
            jsonparams = MappUtils.genParamsJson(item.getParams(), bundle, activity);
        }
        DsParam.Factory factory = new DsParam.Factory(item)
                .add("openid", openid)
                .add("appid", appId)
                .add("dsid", item.getDsId());
        // The parameters key is added only when generation gives a non-empty string; an item
        // without params sends none.
        if (!Utils.strEmpty(jsonparams))
            factory.add("parameters", jsonparams);
        authGetDsInteractor.execute(factory);
    }

    public void load(Datasource.Item item, String openid, String appId, String funId) {
        if (item == null) {
            return;
        }
        String jsonparams = "";
        if (item.getParams() != null) {
            // Same flow as the Bundle overload, except that parameter values are resolved from
            // appId and funId.
            jsonparams = MappUtils.genParamsJson(item.getParams(), appId, funId, activity);
        }
        DsParam.Factory factory = new DsParam.Factory(item)
                .add("openid", openid)
                .add("appid", appId)
                .add("dsid", item.getDsId());
        if (!Utils.strEmpty(jsonparams))
            factory.add("parameters", jsonparams);
        authGetDsInteractor.execute(factory);
    }

    AbstractCallback<DsResult> callback = new GetDsCallback(this);
}
