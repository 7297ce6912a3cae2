/*
 * Drives the UI around a request that loads a mapp definition for a BusinessEvent. It shows a
 * progress dialog on start or on a cached reply, reloads and starts the mapp on success, shows a
 * toast on failure and closes the dialog on completion. Every UI call is skipped once the event's
 * activity is finishing. All state comes from the event it was built with: activity, mappManager,
 * appId and view.
 */
package com.telvanex.framework.mapp.event;

import android.text.TextUtils;
import android.view.Gravity;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.domain.interactor.AbstractCallback;

final class BusinessEventCallback extends AbstractCallback {

    final BusinessEvent event;

    BusinessEventCallback(BusinessEvent event) {
        this.event = event;
    }

    @Override
    public final void onStart() {
        if (!event.activity.isFinishing()) {
            event.activity.showProgressDialog(event.activity.getString(R.string._txt_start_mapp));
        }
    }

    @Override
    public final void onSuccess(Object o) {
        DsResult result = (DsResult) o;
        try {
            // The reply must hold a data array whose first object has an xmlcontent string; a
            // missing array, object or key throws and ends up in the catch below.
            String mapp = result.getJSON().getJSONArray("data").getJSONObject(0).getString("xmlcontent");
            // Carriage returns, newlines and tabs are stripped before parsing; replaceAll takes
            // regexes, so "\\r" is the regex \r and matches the character.
            mapp = mapp.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "");
            // The previous definition for this app id is removed before the new one is added and
            // started, so startMapp runs the freshly parsed copy.
            event.mappManager.removeMapp(event.appId);
            event.mappManager.addMapp(Utils.getXmlPullParser(mapp));
            event.mappManager.startMapp(event.view, event.appId);
        } catch (Exception e) {
            if (!event.activity.isFinishing()) {
                event.activity.toast(event.activity.getString(R.string._txt_start_mapp_error), Gravity.BOTTOM);
                event.activity.closeProgressDialog();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object o) {
        DsResult errorResult = (DsResult) o;
        if (!event.activity.isFinishing()) {
            if (!TextUtils.isEmpty(errorResult.getMsg())) {
                event.activity.toast(errorResult.getMsg(), Gravity.BOTTOM);
            } else {
                event.activity.toast(event.activity.getString(R.string._txt_start_mapp_error), Gravity.BOTTOM);
            }
        }
    }

    @Override
    public final void onCompleted() {
        if (!event.activity.isFinishing()) {
            event.activity.closeProgressDialog();
        }
    }

    @Override
    public void onCached(Object o) {
        // A cached reply shows the same progress dialog as onStart; closing it is left to
        // onCompleted.
        if (!event.activity.isFinishing()) {
            event.activity.showProgressDialog(event.activity.getString(R.string._txt_start_mapp));
        }
    }
}
