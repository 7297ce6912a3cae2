package com.telvanex.framework;

import android.widget.Toast;

/**
 * Runnable posted by BaseActivity.toast. On the UI thread it shows the text as a long toast at the
 * given gravity, reusing the activity's single Toast.
 */
final class ShowToastTask implements Runnable {
    final BaseActivity activity;
    final String text;
    final int gravity;

    ShowToastTask(BaseActivity activity, String text, int gravity) {
        this.activity = activity;
        this.text = text;
        this.gravity = gravity;
    }

    public final void run() {
        // The first call creates the Toast. Later calls only replace its text, then reapply the
        // duration and gravity.
        if (activity.currentToast == null) {
            activity.currentToast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        } else {
            activity.currentToast.setText(text);
        }
        activity.currentToast.setDuration(Toast.LENGTH_LONG);
        activity.currentToast.setGravity(gravity, 0, 0);
        activity.currentToast.show();
    }
}
