/*
 * Loads a card data-source item through an authenticated get interactor and routes cached, fresh
 * or failed results to the view. load builds the request from the item's own data-source id, the
 * open id and the app id, plus a parameters JSON when the item has params. follow sends the same
 * request but first raises a flag that changes how results are delivered. The single callback,
 * registered in the constructor, reads that flag: while it is set, cached results are dropped and
 * success triggers showPublic instead of onRespond. onCompleted clears the flag. Dialogs and
 * failure toasts are shown directly from the callback, and view updates are posted through
 * mainThread.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.view.Gravity;

import com.telvanex.core.common.Utils;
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

import javax.inject.Inject;

public class EntCardPresenter extends Presenter {

    AuthGetDsInteractor interactor;
    Activity activity;
    MainThread mainThread;
    BaseActivityMvpView activityMvpView;
    EntCardMvpView mvpView;
    /**
     * True from a follow call until the next onCompleted; onCached and onSuccess read it to choose
     * the view method.
     */
    boolean follow;

    @Inject
    public EntCardPresenter(AuthGetDsInteractor interactor, Activity activity, MainThread mainThread, MvpView mvpView) {
        this.interactor = interactor;
        this.activity = activity;
        this.mainThread = mainThread;
        // Registered once here rather than per request, so every load and follow call reports
        // through this callback.
        this.interactor.setCallback(loadEntCardCallback);
        this.activityMvpView = (BaseActivityMvpView) activity;
        this.mvpView = (EntCardMvpView) mvpView;
    }

    public void load(Datasource.Item item, String openId, String appId, String funId) {
        // A null item makes the call a no-op: no request is sent, no dialog is shown, and a flag
        // raised by follow stays raised until a later onCompleted.
        if (item != null) {
            String json = "";
            // Without params, json stays "" and the parameters key is not added below.
            if (item.getParams() != null)
                json = MappUtils.genParamsJson(item.getParams(), appId, funId, activity);
            DsParam.Factory params = new DsParam.Factory(item)
                    .add("openid", openId)
                    .add("appid", appId)
                    .add("dsid", item.getDsId());
            if (!Utils.strEmpty(json))
                params.add("parameters", json);
            interactor.execute(params);
        }
    }

    public void follow(Datasource.Item item, String openId, String appId, String funId) {
        // Set before load so the callback already sees it when results arrive.
        follow = true;
        load(item, openId, appId, funId);
    }

    AbstractCallback<DsResult> loadEntCardCallback = new AbstractCallback<DsResult>() {
        @Override
        public void onStart() {
            activityMvpView.showProgressDialog(activity.getString(R.string._txt_getting_data));
        }

        @Override
        public void onCompleted() {
            follow = false;
            activityMvpView.closeProgressDialog();
        }

        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onCached(final DsResult result) {
            // During a follow, cached data is not passed to the view at all.
            if (!follow)
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onCached(result);
                }
            });
        }

        @Override
        public void onSuccess(final DsResult result) {
            if (follow){
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mvpView.showPublic();
                    }
                });
            }else{
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        mvpView.onRespond(result);
                    }
                });
            }
        }

        @Override
        public void onFailure(DsResult result) {
            // Uses the result's own message when it is not empty; otherwise it shows the generic
            // server-error string. The toast is called directly, not through mainThread.
            if (!Utils.strEmpty(result.getMsg()))
                activityMvpView.toast(result.getMsg(), Gravity.BOTTOM);
            else
                activityMvpView.toast(activity.getString(R.string._txt_server_error), Gravity.BOTTOM);
        }
    };

    public interface EntCardMvpView extends MvpView {
        void onCached(DsResult result);

        void onRespond(DsResult result);

        void showPublic();
    }
}
