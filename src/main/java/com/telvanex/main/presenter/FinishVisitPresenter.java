/*
 * Submits a finish-visit request and, on success, broadcasts a visited-customer action and closes
 * the activity. The presenter is its own interactor callback, registered in the constructor, so
 * this object receives the start, respond, error and finish events of every submission.
 * finishVisit sends the stored OPENID, the given app id and the given data-source id, plus the
 * caller's JSON string when it is not empty. Start and finish show and close the upload dialog. An
 * error only shows a centered toast and leaves the activity open.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.main.R;

import javax.inject.Inject;

import org.json.JSONObject;

public class FinishVisitPresenter extends Presenter implements SubmitDsInteractor.Callback {

    SubmitDsInteractor interactor;
    BaseActivityMvpView activityMvpView;
    Activity activity;

    @Inject
    public FinishVisitPresenter(SubmitDsInteractor interactor, Activity activity) {
        this.interactor = interactor;
        this.interactor.setCallback(this);
        this.activityMvpView = (BaseActivityMvpView) activity;
        this.activity = activity;
    }

    public void finishVisit(String appid, String dsId, String jsonParams) {
        Datasource.Item item = new Datasource.Item();
        // Read from ConstManager on every call rather than cached.
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        String json = jsonParams;
        DsParam.Factory params = new DsParam.Factory(item)
                .add("openid", openId)
                .add("appid", appid)
                .add("dsid", dsId);
        if (!Utils.strEmpty(json))
            params.add("parameters", json);
        interactor.execute(params);
    }

    @Override
    public void onStart() {
        activityMvpView.showProgressDialog(activity.getString(R.string.txt_data_upload));
    }

    @Override
    public void relogin() {

    }

    @Override
    public void onRespond(JSONObject data) {
        // Sent before finish(). The intent carries no extras, so receivers learn only that a visit
        // finished, not which one.
        activity.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_VISITED_COSTUMER"));
        activity.finish();
    }

    @Override
    public void onError(String msg) {
        // The msg text is not shown; every error produces the same generic failure string.
        activityMvpView.toast(activity.getString(R.string.alt_operation_failed), Gravity.CENTER);
    }

    @Override
    public void onFinish() {
        activityMvpView.closeProgressDialog();
    }

}
