/*
 * Requests build information for a cloud app id through an authenticated data-source interactor
 * and passes the reply to the view on the main thread. The constructor registers the callback
 * field on the interactor, so every getBuildInfo call reports back through it. Cached results go
 * to onCached, fresh ones go to onRespond, and a relogin signal opens the login screen. The
 * activity must implement BaseActivityMvpView and the view must implement BuildAppMvpView, or the
 * constructor's casts throw ClassCastException.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildAppPresenter extends Presenter {
    Activity activity;
    AuthGetDsInteractor interactor;
    MainThread mainThread;
    BaseActivityMvpView activityMvpView;
    BuildAppMvpView mvpView;

    @Inject
    public BuildAppPresenter(AuthGetDsInteractor interactor
            , Activity activity
            , MainThread mainThread
            , MvpView mvpView
    ) {
        this.interactor = interactor;
        this.activity = activity;
        this.mainThread = mainThread;
        // The callback field initializer has already run when the constructor body executes, so a
        // real handler is attached before any getBuildInfo call.
        this.interactor.setCallback(callback);
        this.activityMvpView = (BaseActivityMvpView) activity;
        this.mvpView = (BuildAppMvpView) mvpView;
    }
    
    /**
     * Sends openid, appid, a fixed data-source id and, as "parameters", a JSON object holding the
     * cloud app id. For example, yun_appid "abc" gives parameters {"yun_appid":"abc"}.
     */
    public void getBuildInfo(String yun_appid, String openId, String appId) {
        JSONObject json = new JSONObject();
        try {
            // With a null yun_appid, JSONObject.put removes the key rather than storing it, so
            // paras becomes "{}".
            json.put("yun_appid", yun_appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paras = json.toString();
        DsParam.Factory paramBuild = new DsParam.Factory()
                .add("openid", openId)
                .add("appid", appId)
                .add("dsid", "1493");
        if (!Utils.strEmpty(paras))
            paramBuild.add("parameters", paras);
        interactor.execute(paramBuild);
    }

    AbstractCallback<DsResult> callback = new AbstractCallback<DsResult>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onCached(final DsResult result) {
            // Posting through mainThread makes the view update run on the main thread, whatever
            // thread delivers the callback.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onCached(result);
                }
            });
        }

        @Override
        public void onSuccess(final DsResult result) {
            // Fresh results go to onRespond and cached ones to onCached, so the view can tell a
            // stored reply from a live one.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onRespond(result);
                }
            });
        }

        @Override
        public void onFailure(DsResult result) {

        }
    };

    /**
     * Contract the injected MvpView must implement for the cast in the constructor to succeed.
     */
    public static interface BuildAppMvpView extends MvpView {
        public void onCached(DsResult result);
        public void onRespond(DsResult result);
    }
}
