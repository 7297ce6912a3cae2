package com.telvanex.framework;

/**
 * Runnable posted by showProgressDialog. On the UI thread it applies the cancelable choice and the
 * message to the shared dialog, then shows it.
 */
final class ShowProgressDialogTask implements Runnable {
    final BaseActivity activity;
    final boolean cancelable;
    final String message;

    ShowProgressDialogTask(BaseActivity baseActivity, boolean cancelable, String message) {
        this.activity = baseActivity;
        this.cancelable = cancelable;
        this.message = message;
    }

    public final void run() {
        activity.progressDialog.setCancelable(cancelable);
        activity.progressDialog.setCanceledOnTouchOutside(cancelable);
        activity.progressDialog.setMessage(message);
        // Skips show when the dialog is already visible, so repeated calls only update the message
        // and flags. It never shows on a finishing activity.
        if (!activity.progressDialog.isShowing() && !activity.isFinishing())
            activity.progressDialog.show();
    }
}
