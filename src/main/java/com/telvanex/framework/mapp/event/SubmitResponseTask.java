/*
 * Handles a successful submit on the UI thread. It toasts a result message unless the click's dsid
 * is one particular value, stores an app_id from the reply for another dsid, and navigates
 * according to the click's target. Last, it notifies binders and broadcasts SUBMIT_DATA_SUCCESS.
 * The steps run in that order, and the last two run for every target, including when SELF finds no
 * function or template.
 */
package com.telvanex.framework.mapp.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;

import org.json.JSONException;
import org.json.JSONObject;

final class SubmitResponseTask implements Runnable {

    final JSONObject data;
    final SubmitEventCallback callback;

    SubmitResponseTask(SubmitEventCallback callback, JSONObject data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public final void run() {
        // For every other dsid the reply's msg is toasted; optString returns an empty string for a
        // missing key, so an absent msg falls back to the generic success text.
        if (!"1489".equals(callback.event.click.getDsid())) {
            if (!TextUtils.isEmpty(data.optString("msg"))) {
                String message = data.optString("msg");
                callback.event.activity.toast(message, Gravity.BOTTOM);
            } else {
                callback.event.activity.toast(callback.event.activity.getString(R.string._txt_submit_success), Gravity.BOTTOM);
            }
        }
        if ("1486".equals(callback.event.click.getDsid())) {// keep the returned app_id as a parameter of the component's function
            try {
                // When the view is not a Mapp.IDefine, nothing is stored.
                if (callback.event.view instanceof Mapp.IDefine) {
                    Component comp = ((Mapp.IDefine) callback.event.view).getComponent();
                    // A missing or empty data array throws JSONException. It is caught below and
                    // only logged, and the navigation after it still runs.
                    JSONObject jsonObject = data.getJSONArray("data").getJSONObject(0);
                    // The one-entry Bundle is keyed by the view component's app and function ids,
                    // not by the event's appId and funId.
                    if (!TextUtils.isEmpty(jsonObject.optString("app_id"))) {
                        Bundle p = new Bundle();
                        p.putString("app_id", jsonObject.optString("app_id"));
                        MappManager.getInstance(callback.event.activity).setParam(comp.getAppId(), comp.getFunId(), p);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null target throws NullPointerException at the switch; a target without a case falls
        // to default and only the final notifications run.
        switch (callback.event.click.getTarget()) {
            case SELF:
                // SELF replaces the fragment in R.id.container with a WeTemplate for the
                // function's template; a missing function or template only logs and leaves the
                // switch.
                Function function = MappManager.getInstance(callback.event.activity).getFunction(callback.event.appId, callback.event.funId);
                if (function == null) {
                    LogHelper.i(SubmitEvent.TAG, "can't find the function, id is:" + callback.event.funId);
                    break;
                }
                Template template = function.getTemplate();
                if (template == null) {
                    LogHelper.i(SubmitEvent.TAG, "the function id:" + callback.event.funId + " has no template.");
                    break;
                }
                // The view's parameters are stored under the event's app and function ids before
                // the fragment is created.
                Bundle params = MappUtils.prepareParams(callback.event.view, callback.event.params);
                MappManager.getInstance(callback.event.activity).setParam(callback.event.appId, callback.event.funId, params);
                WeTemplate weTemplate = new WeTemplate();
                Bundle data = new Bundle();
                // The template carries the ids and is passed as a Parcelable under "component";
                // funId also serves as the fragment tag.
                template.setAppId(callback.event.appId);
                template.setFunId(callback.event.funId);
                data.putParcelable("component", template);
                weTemplate.setArguments(data);
                callback.event.activity.replaceFragment(R.id.container, weTemplate, callback.event.funId);
                break;
            case CLOSEDIALOG:
                MappManager.getInstance(callback.event.activity).closeDialog();
                break;
            case BACK:
                // BACK only asks the activity to finish; the notifications after the switch still
                // run.
                callback.event.activity.finish();
                break;
            case BLANK:
                // BLANK opens a new BaseActivity of type FUNCTION, passing the ids in a nested
                // bundle under __KEY__DATA__ while the parameters go through setParam; an empty
                // funId opens nothing.
                if (!TextUtils.isEmpty(callback.event.funId)) {
                    Bundle bundle = new Bundle();
                    Bundle params1 = MappUtils.prepareParams(callback.event.view, callback.event.params);

                    Intent intent = new Intent(callback.event.activity, BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                    MappManager.getInstance(callback.event.activity).setParam(callback.event.appId, callback.event.funId, params1);
                    bundle.putString("__KEY__APPID__", callback.event.appId);
                    bundle.putString("__KEY__FUNID__", callback.event.funId);

                    intent.putExtra("__KEY__DATA__", bundle);
                    callback.event.activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
        BindManager.getInstance(callback.event.activity).notifyBinder(callback.event.click, callback.event.view, callback.event.params);
        callback.event.activity.sendBroadcast(new Intent("com.telvanex.action.SUBMIT_DATA_SUCCESS"));
    }
}
