/*
 * Click handler that closes the preview activity it was built with, calling finish on any click.
 */
package com.telvanex.framework.component.widget;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final PreviewContextCloudActivity activity;

    FinishClickListener(PreviewContextCloudActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
