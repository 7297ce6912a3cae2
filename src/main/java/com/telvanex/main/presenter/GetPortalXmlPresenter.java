/*
 * Requests portal configuration from data source "60" and passes the outcome to the view.
 * getPortalXml builds a parameters JSON describing the app and the device, attaches the callback
 * to the field-injected interactor and executes it. The callback posts onGetPortalSuccess or
 * onGetPortalFailure through mainThread and sends login requests to MappManager. It ignores start,
 * cached and completed events. The view comes from the inherited mvpView field and is cast only at
 * delivery time, so it must implement GetPortalXmlMvpView when a result arrives.
 */
package com.telvanex.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AbstractCallback;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取portal.xml
 */
public class GetPortalXmlPresenter extends Presenter {

    /**
     * Filled by the members injector after construction, so getPortalXml must not run before
     * injection has finished.
     */
    @Inject
    AuthGetDsInteractor interactor;

    Activity activity;
    MainThread mainThread;
    BaseActivityMvpView activityMvpView;

    /**
     * With onStart and onCompleted empty, no progress dialog is shown, and cached results never
     * reach the view.
     */
    AbstractCallback<DsResult> callback = new AbstractCallback<DsResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void reLogin() {
            MappManager.getInstance(activity).showLogin(activity);
        }

        @Override
        public void onSuccess(final DsResult result) {
            // The cast happens inside the posted runnable, so a view of the wrong type fails with
            // ClassCastException on the main-thread executor rather than inside this callback.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    ((GetPortalXmlMvpView) mvpView).onGetPortalSuccess(result);
                }
            });
        }

        @Override
        public void onCached(DsResult result) {

        }

        @Override
        public void onFailure(DsResult result) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    ((GetPortalXmlMvpView) mvpView).onGetPortalFailure();
                }
            });
        }

        @Override
        public void onCompleted() {
        }
    };

    @Inject
    public GetPortalXmlPresenter(Activity activity, MainThread mainThread) {
        this.activity = activity;
        this.mainThread = mainThread;
        // Throws ClassCastException unless the activity implements BaseActivityMvpView.
        this.activityMvpView = (BaseActivityMvpView) activity;
    }

    /**
     * For example, getPortalXml("3") sends sceneversion "3", while getPortalXml(null) sends the
     * version read from the bundled portal resource.
     */
    public void getPortalXml(String xmlversion) {
        DsParam.Factory params = getDsParam(xmlversion);
        interactor.setCallback(callback);
        interactor.execute(params);
    }


    private DsParam.Factory getDsParam(String xmlversion) {
        // Only JSONException is caught below; runtime exceptions from the parser or getDeviceId
        // propagate to the caller of getPortalXml.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String jsonParams = "";
        try {
            // The portal resource is parsed on every call, even when xmlversion is given and the
            // parsed version goes unused.
            Mapp portalmapp = MappParser.parseMapp(activity.getResources().getXml(R.xml.portal));
            String sceneversion = xmlversion != null ? xmlversion : portalmapp.getAppVersion();

            JSONObject jsonO = new JSONObject();
            jsonO.put("appid", activity.getString(R.string.appid));
            jsonO.put("os_type", "android");
            jsonO.put("appversion", activity.getString(R.string.app_version));
            jsonO.put("sceneid", activity.getString(R.string.sceneid));
            jsonO.put("sceneversion", sceneversion);
            jsonO.put("devicetype", Build.MODEL);
            jsonO.put("deviceid", tm.getDeviceId());
            jsonO.put("ip", WeUtils.getLocalIpAddress());
            jsonParams = jsonO.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only dsid and, when the JSON was built, parameters are sent at top level; the app id
        // travels inside the JSON.
        DsParam.Factory params = new DsParam.Factory()
                .add("dsid", "60");
        if (!Utils.strEmpty(jsonParams))
            params.add("parameters", jsonParams);
        return params;
    }


    public interface GetPortalXmlMvpView extends MvpView {
        /**
         * 获取portalxml成功
         *
         * @param result
         */
        void onGetPortalSuccess(DsResult result);

        void onGetPortalFailure();
    }

}
