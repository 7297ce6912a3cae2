/*
 * Loads check-in data for a configured function (a full check number, a check count and a location
 * request) using three separately injected authenticated data-source interactors. Each public
 * method looks up the named data source, builds its parameters through getDsParam, attaches its
 * own callback and executes. The callbacks post cached and fresh results to the matching view
 * method on the main thread, show a centered toast on failure, and open the login screen on a
 * relogin signal. Only the location request overrides onStart and onCompleted to show and close a
 * progress dialog. The interactor fields are filled by member injection after construction, so the
 * constructor cannot use them.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.view.Gravity;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import javax.inject.Inject;

public class CheckCountPresenter extends Presenter {
    Activity activity;
    MainThread mainThread;
    CheckCountMvpView mvpView;
    BaseActivityMvpView activityMvpView;
    /**
     * Null until the members injector runs after the constructor, like the two fields below.
     */
    @Inject AuthGetDsInteractor loadCheckCount;
    @Inject AuthGetDsInteractor loadCheckNum;
    @Inject AuthGetDsInteractor requestForLocation;

    @Inject
    public CheckCountPresenter(Activity activity, MvpView mvpView, MainThread mainThread){
        this.activity = activity;
        this.mainThread = mainThread;
        this.mvpView = (CheckCountMvpView) mvpView;
        this.activityMvpView = (BaseActivityMvpView) activity;
    }

    public void loadCheckNum(String dsname, String appid, String funid) {
        DsParam.Factory paramBuild = getDsParam(dsname, appid, funid);
        // The callback is set on every call, right before execute, so this interactor reports to
        // this method's handler.
        loadCheckNum.setCallback(loadCheckNumCallback);
        loadCheckNum.execute(paramBuild);
    }

    public void requestForLocation(String dsname, String appid, String funid) {
        DsParam.Factory paramBuild = getDsParam(dsname, appid, funid);
        requestForLocation.setCallback(requestForLocationCallback);
        requestForLocation.execute(paramBuild);
    }

    public void loadCheckCount(String dsname, String appid, String funid) {
        DsParam.Factory paramBuild = getDsParam(dsname, appid, funid);
        loadCheckCount.setCallback(loadCheckCountCallback);
        loadCheckCount.execute(paramBuild);
    }

    /**
     * Builds openid from stored constants, the app id, and the data source's own dsid. When the
     * data source declares params, it adds a "parameters" JSON built by MappUtils for this app and
     * function. The lookup result is used directly, so the named data source must exist for this
     * appid and funid.
     */
    private DsParam.Factory getDsParam(String dsname, String appid, String funid) {
        Datasource.Item dsItem = WeUtils.getDsItem(appid, funid, dsname);
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        String paras = "";
        // When the data source declares no params, paras stays empty and the check below leaves
        // out the "parameters" key, so only openid, appid and dsid are sent.
        if (dsItem.getParams() != null) {
            paras = MappUtils.genParamsJson(dsItem.getParams(), appid, funid, activity);
        }
        DsParam.Factory paramBuild = new DsParam.Factory(dsItem)
                .add("openid", openId)
                .add("appid", appid)
                .add("dsid", dsItem.getDsId());
        if (!Utils.strEmpty(paras))
            paramBuild.add("parameters", paras);
        return paramBuild;
    }
    
    /**
     * Cached and fresh results both call onRequestForLocation, so the view may receive it twice
     * for one request.
     */
    AbstractCallback<DsResult> requestForLocationCallback = new AbstractCallback<DsResult>() {
        @Override
        public void onStart() {
            activityMvpView.showProgressDialog(activity.getString(R.string.txt_data_upload));
        }

        @Override
        public void onCompleted() {
            activityMvpView.closeProgressDialog();
        }

        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onRequestForLocation(result);
                }
            });
        }

        @Override
        public void onCached(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onRequestForLocation(result);
                }
            });
        }

        @Override
        public void onFailure(final DsResult result) {
            // The failure text comes from a string resource formatted with a fixed action label,
            // not from result.getMsg().
            activityMvpView.toast(activity.getString(R.string.tip_chekin_fl, "获取数据"), Gravity.CENTER);
        }
    };

    /**
     * Unlike the location callback, this one and the next do not override onStart or onCompleted,
     * so they open no progress dialog.
     */
    AbstractCallback<DsResult> loadCheckCountCallback = new AbstractCallback<DsResult>() {
        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onLoadCheckCount(result);
                }
            });
        }

        @Override
        public void onCached(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onLoadCheckCount(result);
                }
            });
        }

        @Override
        public void onFailure(final DsResult result) {
            // Shows the message carried in the failed result itself.
            activityMvpView.toast(result.getMsg(), Gravity.CENTER);
        }
    };

    AbstractCallback<DsResult> loadCheckNumCallback = new AbstractCallback<DsResult>() {
        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onFullCheckNum(result);
                }
            });
        }

        @Override
        public void onCached(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onFullCheckNum(result);
                }
            });
        }

        @Override
        public void onFailure(final DsResult result) {
            activityMvpView.toast(result.getMsg(), Gravity.CENTER);
        }
    };

    /**
     * Contract the injected MvpView must implement. Each method receives both cached and fresh
     * results for its request.
     */
    public static interface CheckCountMvpView extends MvpView {
        public void onRequestForLocation(DsResult result);
        public void onFullCheckNum(DsResult result);
        public void onLoadCheckCount(DsResult result);
    }
}
