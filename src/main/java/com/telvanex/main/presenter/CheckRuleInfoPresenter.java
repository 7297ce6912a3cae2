/*
 * Sends a rule-check request through a submit data-source interactor and passes the outcome to a
 * view. Both requestCheckinfo overloads build parameters from the stored OPENID, the given app id
 * and the fixed data-source id "37". Each then attaches the shared requestCallback to the
 * interactor and executes it. The callback shows a progress dialog on start and closes it on
 * finish, and posts success data or the error message to the view through mainThread. The
 * interactor field is set only after construction, so requests can be made only once injection is
 * complete.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.R;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 *	检查 
 */
public class CheckRuleInfoPresenter extends Presenter{

    /**
     * Set by field injection after the constructor has run, so it is still null inside the
     * constructor.
     */
    @Inject
    SubmitDsInteractor interactor;

    Activity activity;
    CheckRuleInfoMvpView mvpView;
    BaseActivityMvpView activityMvpView;
    MainThread mainThread;

    /**
     * One callback object serves both overloads. View results are posted through mainThread, while
     * the dialog calls run directly on whatever thread the interactor calls them from.
     */
    SubmitDsInteractor.Callback requestCallback = new SubmitDsInteractor.Callback() {
        @Override
        public void onStart() {
            activityMvpView.showProgressDialog(activity.getString(R.string.txt_data_upload));
        }

        @Override
        public void relogin() {

        }

        @Override
        public void onRespond(final JSONObject data) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onRequestSuccess(data);
                }
            });
        }

        @Override
        public void onError(final String msg) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    mvpView.onRequestFailure(msg);
                }
            });
        }

        @Override
        public void onFinish() {
            activityMvpView.closeProgressDialog();
        }
    };

    @Inject
    public CheckRuleInfoPresenter(Activity activity, MvpView mvpView, MainThread mainThread){
        this.activity = activity;
        this.mainThread = mainThread;
        // Throws ClassCastException unless the injected view implements CheckRuleInfoMvpView, and
        // likewise below unless the activity implements BaseActivityMvpView.
        this.mvpView = (CheckRuleInfoMvpView) mvpView;
        activityMvpView = (BaseActivityMvpView) activity;
    }

    public void requestCheckinfo(String appid){
        Datasource.Item dsitem = new Datasource.Item();
        // OPENID is read from ConstManager on every call, so a changed value is picked up by the
        // next request.
        String openid =ConstManager.getInstance(activity).getConst("OPENID");
        DsParam.Factory params = new DsParam.Factory(dsitem)
                .add("openid", openid)
                .add("appid", appid)
                .add("dsid", "37");
        interactor.setCallback(requestCallback);
        interactor.execute(params);
    }

    /**
     * Same request as the one-argument form plus an optional parameters string. For example,
     * requestCheckinfo("a1", "") sends exactly what requestCheckinfo("a1") sends, because
     * TextUtils.isEmpty treats null and "" alike.
     */
    public void requestCheckinfo(String appid, String parameters){
        Datasource.Item dsitem = new Datasource.Item();
        String openid =ConstManager.getInstance(activity).getConst("OPENID");
        DsParam.Factory params = new DsParam.Factory(dsitem)
                .add("openid", openid)
                .add("appid", appid)
                .add("dsid", "37");
        if(!TextUtils.isEmpty(parameters)){
            params.add("parameters", parameters);
        }
        interactor.setCallback(requestCallback);
        interactor.execute(params);

    }

    /**
     * 微销售规则请求结果接收返回接口
     *
     */
    public interface CheckRuleInfoMvpView extends MvpView{

        void onRequestSuccess(JSONObject data);

        void onRequestFailure(String msg);
    }

}
