/*
 * Closes the screen that hosts a back widget when it is clicked by finishing its context; if that
 * context is not an Activity, the click does nothing.
 */
package com.telvanex.framework.widget;

import android.app.Activity;
import android.view.View;

final class WeBackClickListener implements View.OnClickListener {
    final WeBack back;

    WeBackClickListener(WeBack wb) {
        back = wb;
    }

    @Override
    public final void onClick(View v) {
        if (back.getContext() instanceof Activity)
            ((Activity) back.getContext()).finish();
    }
}
