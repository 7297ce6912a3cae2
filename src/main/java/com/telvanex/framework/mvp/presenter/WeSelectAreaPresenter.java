/*
 * Fetches area data from a URL for a select-area screen. getAreaInfo wraps the URL in a parameter
 * factory and runs the injected interactor. The interactor's events come back through
 * PostWithUrlCallback to the area view and the activity view.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;

import javax.inject.Inject;

import org.json.JSONObject;

public class WeSelectAreaPresenter extends Presenter {

    @Inject
    PostWithUrlInteractor interactor;

    PostWithUrlInteractor.Callback callback = new PostWithUrlCallback(this);

    Activity activity;

    MainThread mainThread;

    WeSelectAreaMvpView areaView;

    BaseActivityMvpView baseView;

    @Inject
    public WeSelectAreaPresenter(Activity activity, MainThread mainThread, MvpView mvpView) {
        this.activity = activity;
        this.mainThread = mainThread;
        // Both casts throw ClassCastException unless the activity implements BaseActivityMvpView
        // and the supplied view implements WeSelectAreaMvpView.
        this.baseView = (BaseActivityMvpView) activity;
        this.areaView = (WeSelectAreaMvpView) mvpView;
    }

    public void getAreaInfo(String url) {
        DsParam.Factory factory = new DsParam.Factory(url);
        interactor.setCallback(callback);
        interactor.execute(factory);
    }

    public interface WeSelectAreaMvpView extends MvpView {
        void onPostRespond(JSONObject res);

        void onPostFailure(String message);
    }


}
