/*
 * Keeps the selected hour in step with the hour wheel.
 */
package com.telvanex.framework.component;

import android.text.TextUtils;

import com.telvanex.framework.widget.wheel.OnWheelChangedListener;
import com.telvanex.framework.widget.wheel.WheelView;

final class SelectTimeHourListener implements OnWheelChangedListener {
    final WeSelectTime time;

    SelectTimeHourListener(WeSelectTime time) {
        this.time = time;
    }

    @Override
    public final void onChanged(WheelView wheel, int oldValue,
                                int newValue) {
        // The hour is parsed from the adapter text at the wheel's current item, not from newValue.
        // Empty text keeps the previous hour, and non-numeric text makes Integer.valueOf throw.
        String currentText = time.hourAdapter.getItem(wheel.getCurrentItem());
        if (!TextUtils.isEmpty(currentText)) {
            time.currentHour = Integer.valueOf(currentText);
        }
    }
}
