/*
 * Submits a customer visit to the server and hands the response back to a VisitCustomerMvpView,
 * together with the visit details given at request time. The interactor is set by field injection
 * after construction, so visitCustomer can only run once injection is done. The view is set only
 * through setMvpView, and that must happen before a response arrives, because onRespond and
 * onError post calls to it. The visit details are kept in fields until the callback echoes them
 * back, so a second request before the first answers replaces them.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.R;

import javax.inject.Inject;

import org.json.JSONObject;

public class VisitCustomerPresenter extends Presenter {
    VisitCustomerMvpView mvpView;
    /**
     * Set by VisitCustomerPresenter_MembersInjector after the constructor returns, not by the
     * constructor.
     */
    @Inject
    SubmitDsInteractor interactor;

    Activity activity;
    MainThread mainThread;
    BaseActivityMvpView activityMvpView;

    private View view;
    private String customerId;
    private String latitude;
    private String longtitude;
    private String customer;
    private String checktype;

    @Inject
    public VisitCustomerPresenter(Activity activity, MvpView mvpView, MainThread mainThread) {
        this.activity = activity;
        this.mainThread = mainThread;
        // The injected Activity must implement BaseActivityMvpView; it is used for the progress
        // dialog.
        activityMvpView = (BaseActivityMvpView) activity;
    }

    public void visitCustomer(String appid, String dsid, String openid, String params, View view, String customerId,
                              String latitude, String longtitude, String customer, String checktype) {
        this.view = view;
        this.customerId = customerId;
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.customer = customer;
        this.checktype = checktype;
        DsParam.Factory builder = new DsParam.Factory().add("openid", openid).add("appid", appid).add("dsid", dsid);
        // TextUtils.isEmpty is true for null and for "", so in both cases the request goes out
        // without "parameters".
        if (!TextUtils.isEmpty(params)) builder.add("parameters", params);
        // The callback is set before each execute on this interactor.
        interactor.setCallback(callback);
        interactor.execute(builder);
    }

    /**
     * The only place mvpView is assigned.
     */
    public void setMvpView(VisitCustomerMvpView mvpView) {
        this.mvpView = mvpView;
    }

    SubmitDsInteractor.Callback callback = new SubmitDsInteractor.Callback() {
        @Override
        public void onStart() {
            activityMvpView.showProgressDialog(activity.getString(R.string.txt_data_upload));
        }

        @Override
        public void relogin() {
            //nothing
        }

        @Override
        public void onRespond(final JSONObject data) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // Passes back the stored view, customer id, coordinates, customer and
                    // checktype so the view can tell which visit succeeded.
                    mvpView.onVisitSuccess(data, view, customerId, latitude, longtitude, customer, checktype);
                }
            });
        }

        @Override
        public void onError(final String msg) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The error message is passed through as is, and may be null.
                    mvpView.onVisitFailure(msg);
                }
            });
        }

        @Override
        public void onFinish() {
            activityMvpView.closeProgressDialog();
        }
    };
    public interface VisitCustomerMvpView extends MvpView {
        void onVisitSuccess(JSONObject data, View view, String customerId,
                            String latitude, String longtitude, String customer, String checktype);

        void onVisitFailure(String e);
    }
}
