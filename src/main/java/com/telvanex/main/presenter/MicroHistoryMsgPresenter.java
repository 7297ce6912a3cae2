/*
 * Fetches a micro account's message history for a view implementing `MicroHistoryMsgMvpView`.
 * `getHisMsg` loads a data source through `AuthGetDsInteractor`, and `getMicroAccount` posts to a
 * fixed path through `PostWithUrlInteractor`. Each sets its callback right before `execute`.
 * Results are posted to the main thread before reaching the view, except data-source failures,
 * which call the view directly. A re-login request opens the login screen through `MappManager`.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.common.WeUtils;

import javax.inject.Inject;

import org.json.JSONObject;

public class MicroHistoryMsgPresenter extends Presenter {
    Activity activity;
    @Inject
    AuthGetDsInteractor getDsInteractor;
    @Inject
    PostWithUrlInteractor postWithUrlInteractor;
    MicroHistoryMsgMvpView mvpView;
    BaseActivityMvpView activityMvpView;
    MainThread mainThread;

    /**
     * Both casts throw `ClassCastException` unless the activity is a `BaseActivityMvpView` and the
     * view a `MicroHistoryMsgMvpView`. The field-injected interactors are still null inside this
     * constructor.
     */
    @Inject
    public MicroHistoryMsgPresenter(Activity activity, MainThread mainThread, MvpView mvpView) {
        this.activity = activity;
        this.mainThread = mainThread;
        this.activityMvpView = (BaseActivityMvpView) activity;
        this.mvpView = (MicroHistoryMsgMvpView) mvpView;
    }

    /**
     * Both the cached and the fresh data-source results go to `onDataRequested`, each on the main
     * thread.
     */
    AbstractCallback<DsResult> getDsInteractorCallback = new AbstractCallback<DsResult>() {
        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult dsresult) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onDataRequested(dsresult);
                }
            });
        }

        @Override
        public void onCached(final DsResult dsresult) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onDataRequested(dsresult);
                }
            });
        }

        // Unlike the other handlers, this reaches the view on the callback's own thread without
        // posting.
        @Override
        public void onFailure(final DsResult dsresult) {
            mvpView.onDataReqFailure();
        }
    };

    /**
     * The data-source parameters come from `WeUtils.getDsParam`. The callback is set before
     * `execute` so results come back to this presenter.
     */
    public void getHisMsg(String dsname, String appid, String funid) {
        DsParam.Factory builder = WeUtils.getDsParam(dsname, appid, funid, activity);
        getDsInteractor.setCallback(getDsInteractorCallback);
        getDsInteractor.execute(builder);
    }

    /**
     * `onStart` does nothing, and `onFinish` is posted as its own task after either `onRespond` or
     * `onError`.
     */
    PostWithUrlInteractor.Callback postWithUrlInteractorCallback = new PostWithUrlInteractor.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onRespond(final JSONObject data) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onPostRespond(data);
                }
            });
        }

        @Override
        public void onError(String msg) {
            // The error text is not passed on; the view only learns that the post failed.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onPostFailure();
                }
            });
        }

        @Override
        public void onFinish() {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onPostFinish();
                }
            });
        }
    };

    /**
     * Must be implemented by the view passed to the constructor. The two `onData` methods serve
     * `getHisMsg` and the three `onPost` methods serve `getMicroAccount`.
     */
    public interface MicroHistoryMsgMvpView extends MvpView {
        void onDataRequested(DsResult dsResult);

        void onDataReqFailure();

        void onPostRespond(JSONObject data);

        void onPostFailure();

        void onPostFinish();
    }

    /**
     * `chatId` and `pageindex` are sent as given, e.g. `pageindex` "1".
     */
    public void getMicroAccount(String chatId, String pageindex) {
        DsParam.Factory builder = new DsParam.Factory("/interface/microaccount/getmessagelist").add("microaccount", chatId).add("pageindex", pageindex);
        postWithUrlInteractor.setCallback(postWithUrlInteractorCallback);
        postWithUrlInteractor.execute(builder);
    }
}
