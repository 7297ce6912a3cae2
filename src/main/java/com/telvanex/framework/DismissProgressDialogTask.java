/*
 * Runnable posted by closeProgressDialog. On the UI thread it sets the shared dialog's cancel
 * flags back to true and then dismisses it.
 */
package com.telvanex.framework;

final class DismissProgressDialogTask implements Runnable {
    final BaseActivity activity;

    DismissProgressDialogTask(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public final void run() {
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setCanceledOnTouchOutside(true);
        activity.progressDialog.dismiss();
    }
}
