package com.telvanex.framework.widget;

import android.view.View;

/**
 * Toggles through setChecked, so style, knob position and listener all update.
 */
final class WeSwitchClickListener implements View.OnClickListener {
    final WeSwitch switchView;

    WeSwitchClickListener(WeSwitch ws) {
        switchView = ws;
    }

    @Override
    public final void onClick(View v) {
        switchView.setChecked(!switchView.checked);
    }
}
