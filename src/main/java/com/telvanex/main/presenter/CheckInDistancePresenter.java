/*
 * Submits a check-in to a configured data source and reports the outcome to the user. checkIn
 * stores the app and function ids, builds openid, appid, dsid and optional parameters, and runs
 * the submit interactor. The interactor calls back into this presenter: onStart shows an upload
 * dialog, onRespond broadcasts a success action and shows a success toast, onError shows a failure
 * toast, and onFinish closes the activity. Both toasts use a title read from the function's stored
 * parameters.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import javax.inject.Inject;

import org.json.JSONObject;

public class CheckInDistancePresenter extends Presenter implements SubmitDsInteractor.Callback {
    Activity activity;
    SubmitDsInteractor interactor;
    BaseActivityMvpView activityMvpView;
    String mAppId;
    String mFunId;

    @Inject
    public CheckInDistancePresenter(SubmitDsInteractor interactor, Activity activity){
        this.interactor = interactor;
        // The presenter is its own callback, registered once in the constructor.
        this.interactor.setCallback(this);
        this.activityMvpView = (BaseActivityMvpView) activity;
        this.activity = activity;
    }

    public void checkIn(String dsname, String appid, String funid) {
        // Stored for getTitle, which runs in later callbacks, so these ids must be set before the
        // interactor reports back.
        mAppId = appid;
        mFunId = funid;
        Datasource.Item dsItem = WeUtils.getDsItem(appid, funid, dsname);
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        String paras = "";
        if (dsItem.getParams() != null) {
            paras = MappUtils.genParamsJson(dsItem.getParams(), appid, funid, activity);
        }
        DsParam.Factory paramBuild = new DsParam.Factory(dsItem)
                .add("openid", openId)
                .add("appid", appid)
                .add("dsid", dsItem.getDsId());
        // The "parameters" key is added only when the data source declares params that produce
        // non-empty JSON.
        if (!Utils.strEmpty(paras))
            paramBuild.add("parameters", paras);
        interactor.execute(paramBuild);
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
        // Broadcasts a fixed action so other components can react to a successful check-in.
        Intent intent = new Intent("com.telvanex.main.action.ACTION_CHECKIN_SUC");
        WeUtils.sendBroadcast(intent);
        activityMvpView.toast(activity.getString(R.string.tip_chekin_sc, getTitle()), Gravity.CENTER);
    }

    @Override
    public void onError(String msg) {
        activityMvpView.toast(activity.getString(R.string.tip_chekin_fl, getTitle()), Gravity.CENTER);
    }

    @Override
    public void onFinish() {
        // Closes the hosting activity when the interactor signals it has finished.
        activity.finish();
    }

    /**
     * Reads "checktitle" from the parameters stored under the union id of mAppId and mFunId. If it
     * is empty or null, it falls back to a fixed default title. The getParam result is used
     * directly, so parameters must be stored for that union id.
     */
    private String getTitle() {
        MappManager instance = MappManager.getInstance(activity);
        String checktitle = instance.getParam(MappUtils.unionId(mAppId, mFunId)).getString("checktitle");
        if (WeUtils.isEmptyOrNull(checktitle))
            checktitle = "上报";
        return checktitle;
    }
}
