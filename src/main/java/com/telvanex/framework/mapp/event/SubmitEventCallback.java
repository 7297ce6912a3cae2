/*
 * Maps SubmitDsInteractor callbacks onto the SubmitEvent's activity: a progress dialog on start, a
 * toast on error, the dialog closed on finish and the login screen on relogin. The response itself
 * is handed to a SubmitResponseTask.
 */
package com.telvanex.framework.mapp.event;

import android.view.Gravity;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.manager.MappManager;

import org.json.JSONObject;

final class SubmitEventCallback implements SubmitDsInteractor.Callback {

    final SubmitEvent event;

    SubmitEventCallback(SubmitEvent event) {
        this.event = event;
    }

    @Override
    public final void onStart() {
        event.activity.showProgressDialog(event.activity.getString(R.string._txt_submitting));
    }

    @Override
    public final void onRespond(JSONObject data) {
        // runOnUiThread runs the task on the UI thread, where its toasts, fragment change and
        // activity start belong.
        event.activity.runOnUiThread(new SubmitResponseTask(this, data));
    }

    @Override
    public final void onError(String message) {
        // An empty or missing message falls back to the generic submit-error string.
        if (!Utils.strEmpty(message)) {
            event.activity.toast(message, Gravity.BOTTOM);
        } else {
            event.activity.toast(event.activity.getString(R.string._txt_submit_error), Gravity.BOTTOM);
        }
    }

    @Override
    public final void onFinish() {
        event.activity.closeProgressDialog();
    }

    @Override
    public final void relogin() {
        MappManager.getInstance(event.activity).showLogin(event.activity, false);
    }
}
