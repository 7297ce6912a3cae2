/*
 * Loads the child entries of one department from data source "1440" through an AuthGetDsInteractor
 * and passes the result to an OrgTreeMvpView. getOrgTree builds the request with a JSON parentid
 * parameter and sets getOrgTreeCallBack on the interactor before each execute. Cached and fresh
 * results are posted to the main thread; failure is passed to the view directly, and a relogin
 * request opens the login screen.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.MvpView;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgTreePresenter extends Presenter {

    Activity activity;
    MainThread mainThread;
    AuthGetDsInteractor interactor;
    OrgTreeMvpView mvpView;

    @Inject
    public OrgTreePresenter(AuthGetDsInteractor interactor, Activity activity, MainThread mainThread, MvpView mvpView) {
        this.interactor = interactor;
        this.activity = activity;
        this.mainThread = mainThread;
        // The injected MvpView must implement OrgTreeMvpView, or construction fails with a
        // ClassCastException.
        this.mvpView = (OrgTreeMvpView) mvpView;
    }

    public void getOrgTree(String openId, String appId, String deptId) {
        try {
            DsParam.Factory builder = new DsParam.Factory()
                    .add("openid", openId)
                    .add("appid", appId)
                    .add("dsid", "1440");
            JSONObject object = new JSONObject();
            // For deptId "D1" the parameters become {"parentid":"D1"}; org.json's put drops the
            // key when the value is null, giving {}.
            object.put("parentid", deptId);
            builder.add("parameters", object.toString());
            // The callback is set before each execute, so this interactor answers to
            // getOrgTreeCallBack.
            interactor.setCallback(getOrgTreeCallBack);
            interactor.execute(builder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback reads activity, mainThread and mvpView only when invoked, so it works even
     * though this field is set before the constructor body assigns them.
     */
    AbstractCallback<DsResult> getOrgTreeCallBack = new AbstractCallback<DsResult>() {
        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onDataRequest(result);
                }
            });
        }

        @Override
        public void onCached(final DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onDataCache(result);
                }
            });
        }

        @Override
        public void onFailure(DsResult result) {
            // Unlike the two methods above, this is not posted, so it runs on whichever thread
            // calls onFailure.
            mvpView.onDataReqFailure();
        }
    };

    public interface OrgTreeMvpView extends MvpView {
        public void onDataCache(DsResult result);
        public void onDataRequest(DsResult result);
        public void onDataReqFailure();
    }

}
