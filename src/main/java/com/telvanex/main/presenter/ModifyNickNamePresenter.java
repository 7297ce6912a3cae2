/*
 * Submits a new nickname to the server through a SubmitDsInteractor and, on success, updates the
 * cached login data, broadcasts the change and closes the screen. modifyNickName keeps the view
 * and the new name in fields and sends the request; the interactor then reports back through this
 * presenter's Callback methods. On success the name is also stored as the "NICK_NAME" constant,
 * and on error a toast is shown and the view is re-enabled.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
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

public class ModifyNickNamePresenter extends Presenter implements SubmitDsInteractor.Callback {

    SubmitDsInteractor interactor;
    BaseActivityMvpView activityMvpView;
    Activity activity;
    View saveview;
    String mAppId;
    String nickNameNew;

    @Inject
    public ModifyNickNamePresenter(SubmitDsInteractor interactor, Activity activity) {
        this.interactor = interactor;
        // Every execute on this interactor will report back to this presenter.
        this.interactor.setCallback(this);
        // The injected Activity must implement BaseActivityMvpView, or this cast throws.
        activityMvpView = (BaseActivityMvpView) activity;
        this.activity = activity;
    }

    /**
     * The argument order is dsid before appid, the reverse of ModifyDutyPresenter.modifyDuty.
     */
    public void modifyNickName(View view, String dsid, String appid, final String newnickname){
        mAppId = appid;
        nickNameNew = newnickname;
        saveview = view;

        Datasource.Item item = new Datasource.Item();
        String openid = ConstManager.getInstance(activity).getConst("OPENID");
        // The request parameters come from the view itself, so the new nickname argument is not
        // sent unless the view's generated params contain it.
        String parameters = MappUtils.genParamsJson(view, null);
        DsParam.Factory builder = new DsParam.Factory(item)
                .add("openid", openid)
                .add("appid", appid)
                .add("dsid", dsid);
        // The "parameters" key is left out when the view yields an empty string.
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
        // The instance is fetched but not kept; getLoginSettings below is called statically.
        AppManager.getInstance(activity);
        LoginSettings loginSettings = AppManager.getLoginSettings();
        String data_tmp =loginSettings.getLoginData();
        try {
            JSONObject jsonObject = new JSONObject(data_tmp);
            if(jsonObject!=null){
                JSONObject info =jsonObject.optJSONObject("info");
                if(info!=null){
                    // Without an "info" object the cached data is refreshed unchanged.
                    info.put("nick_name", nickNameNew );
                }

            }
            loginSettings.refreshData(jsonObject);
            // The first broadcast carries the new name under the "modifyName" extra; the second
            // has no extras.
            Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.name");
            intent.putExtra("modifyName", nickNameNew);
            WeUtils.sendBroadcast(intent);
            WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.UPDATE_SELF_STAFF"));
            // The binder is notified on the UI thread only when the view carries a click config.
            if (MappUtils.getClick(saveview) != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BindManager.getInstance(activity).notifyBinder(MappUtils.getClick(saveview), nickNameNew);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the constant is updated even when the cached JSON could
        // not be parsed.
        ConstManager.getInstance(activity).addConst("NICK_NAME", nickNameNew);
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
        // Re-enables the save view so the user can retry; saveview must have been set by
        // modifyNickName first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveview.setEnabled(true);
            }
        });
    }

    @Override
    public void onFinish() {
        activityMvpView.closeProgressDialog();
    }
}
