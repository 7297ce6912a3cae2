/*
 * Reacts to the preview download. On start it shows a progress dialog. On success it parses the
 * returned XML into a Mapp, registers it with MappManager and opens its root function's template
 * as a WeTemplate fragment. Each failure path closes the dialog, shows an error toast and finishes
 * the activity, and every callback but onHttpStart first checks isFinishing.
 */
package com.telvanex.framework.component.widget;

import android.os.Bundle;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.Template;

final class PreviewHttpCallback implements PreviewContextCloudActivity.PriviewHttpResponse {

    final PreviewContextCloudActivity activity;

    PreviewHttpCallback(PreviewContextCloudActivity act) {
        activity = act;
    }

    @Override
    public final void onHttpFailure() {
        // ResultDeliverRunnable calls onHttpFinish right after this. Because finish has already
        // been called, that method's isFinishing check skips a second close.
        if (!activity.isFinishing()) {
            activity.closeProgressDialog();
            activity.toast(activity.getString(R.string._txt_start_mapp_error));
            activity.finish();
        }
    }

    @Override
    public final void onHttpFinish() {
        if (!activity.isFinishing()) {
            activity.closeProgressDialog();
        }
    }

    @Override
    public final void onHttpStart() {
        activity.showProgressDialog(activity.getString(R.string._txt_start_mapp));
    }

    @Override
    public final void onHttpSuccess(String data) {
        if (!activity.isFinishing()) {
            Mapp mappModel = MappParser.parseMapp(Utils.getXmlPullParser(data));
            if (mappModel != null) {
                // The parsed app is tagged with apptype debug_portal before it is stored.
                mappModel.getBasicinfo().setTag("apptype", "debug_portal");
                MappManager mappManager = MappManager.getInstance(activity.getApplicationContext());
                // Removing by app id first means a fresh download replaces any earlier copy with
                // the same id instead of sitting beside it.
                mappManager.removeMapp(mappModel.getAppId());
                mappManager.addMapp(mappModel);

                Function function;
                String rootFunctionId = mappModel.getBasicinfo().getAppRootId();
                // A root id of login is not opened directly; the function with id index is used
                // instead. For example, root login opens index, while root home opens home.
                if (rootFunctionId.equals("login")) {
                    function = mappModel.getFuncById("index");
                } else {
                    function = mappModel.getFuncById(rootFunctionId);
                }

                if (mappModel == null || function == null) {
                    LogHelper.i(PreviewContextCloudActivity.TAG, "portal or app root function is undefined.");
                    activity.closeProgressDialog();
                    activity.toast(activity.getString(R.string._txt_start_mapp_error));
                    activity.finish();
                    return;
                }
                Template template = function.getTemplate();
                if (template == null) {
                    LogHelper.i(PreviewContextCloudActivity.TAG, "app root function has no template.");
                    activity.closeProgressDialog();
                    activity.toast(activity.getString(R.string._txt_start_mapp_error));
                    activity.finish();
                    return;
                }
                final WeTemplate templateWidget = new WeTemplate();
                Bundle bundle = new Bundle();
                // The app and function ids are set on the template before it is parcelled under
                // the component key, so the fragment's arguments carry them.
                template.setAppId(mappModel.getAppId());
                template.setFunId(function.getFunctionid());
                bundle.putParcelable("component", template);
                templateWidget.setArguments(bundle);
                // The dialog is not closed on this path; onHttpFinish, called right after by
                // ResultDeliverRunnable, closes it.
                activity.replaceFragment(templateWidget);
            } else {
                activity.closeProgressDialog();
                activity.toast(activity.getString(R.string._txt_start_mapp_error));
                activity.finish();
            }
        }
    }

}
