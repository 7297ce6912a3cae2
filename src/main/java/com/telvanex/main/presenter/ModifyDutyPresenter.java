/*
 * Submits a changed duty value to the server through a SubmitDsInteractor and, on success, writes
 * that value into the locally cached login data and closes the screen. modifyDuty builds the
 * request and keeps the pressed view and the new value in fields; the interactor then reports back
 * through this presenter's Callback methods. These show or close a progress dialog, update local
 * state, or toast an error and re-enable the view. Because the pending view and value live in
 * fields shared by the request and its callbacks, a second call before the first answers
 * overwrites them.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDutyPresenter extends Presenter implements SubmitDsInteractor.Callback {

    SubmitDsInteractor interactor;
    BaseActivityMvpView activityMvpView;
    Activity activity;
    MainThread mainThread;
    View saveDuty;
    String dutyNew;
    AppManager appManager;

    @Inject
    public ModifyDutyPresenter(SubmitDsInteractor interactor, Activity activity, MainThread mainThread) {
        this.interactor = interactor;
        // Registering here means every execute on this interactor reports back to this presenter.
        this.interactor.setCallback(this);
        // The injected Activity must implement BaseActivityMvpView, or construction fails with a
        // ClassCastException.
        activityMvpView = (BaseActivityMvpView) activity;
        this.activity = activity;
        this.mainThread = mainThread;
        appManager = AppManager.getInstance(activity);
    }

    public void modifyDuty(final View view, String appid, String dsid, String params, final String newduty){
        // Both are stored because onRespond and onError run later and need the value to save and
        // the view to notify or re-enable.
        dutyNew = newduty;
        saveDuty = view;
        Datasource.Item item = new Datasource.Item();
        // The user's openid comes from the "OPENID" constant, not from the caller.
        String openid = ConstManager.getInstance(activity).getConst("OPENID");
        String parameters = params;
        DsParam.Factory builder = new DsParam.Factory(item)
                .add("openid", openid)
                .add("appid", appid)
                .add("dsid", dsid);
        // The "parameters" key is sent only when the caller gave a non-empty string; otherwise the
        // request carries just openid, appid and dsid.
        if (!Utils.strEmpty(parameters)) {
            builder.add("parameters", parameters);
        }

        interactor.execute(builder);
    }

    @Override
    public void onStart() {
        activityMvpView.showProgressDialog(activity.getString(R.string.txt_data_upload));
    }

    @Override
    public void relogin() {
        //nothing
    }

    @Override
    public void onRespond(JSONObject data) {
        // The response body is not read; success only triggers a local rewrite of the cached login
        // JSON, e.g. {"info":{"duty":"old"}} becomes {"info":{"duty":"<dutyNew>"}}.
        LoginSettings loginSettings = AppManager.getLoginSettings();
        String data_temp =loginSettings.getLoginData();
        try {
            JSONObject jsonObject = new JSONObject(data_temp);
            if(jsonObject!=null){
                JSONObject info =jsonObject.optJSONObject("info");
                // With no "info" object the login data is refreshed unchanged.
                if(info!=null){
                    info.put("duty", dutyNew );
                }

            }
            loginSettings.refreshData(jsonObject);
            // The binder is notified only when the view carries a click config, and that config is
            // looked up again inside the Runnable on the main thread.
            if (MappUtils.getClick(saveDuty) != null) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        BindManager.getInstance(activity).notifyBinder(MappUtils.getClick(saveDuty), dutyNew);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Closes the screen whether or not the local update succeeded.
        activity.finish();
    }

    @Override
    public void onError(String msg) {
        // A null or empty message falls back to the generic upload-failed text.
        if (msg != null && !WeUtils.isEmptyOrNull(msg)) {
            MainService.toast(msg);
        } else {
            MainService.toast(activity.getString(R.string.txt_data_upload_los_check_net));
        }
        // Re-enables the save view on the main thread so the user can retry; saveDuty must have
        // been set by an earlier modifyDuty.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                saveDuty.setEnabled(true);
            }
        });
    }

    @Override
    public void onFinish() {
        activityMvpView.closeProgressDialog();
    }
}
