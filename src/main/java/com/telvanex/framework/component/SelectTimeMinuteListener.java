package com.telvanex.framework.component;

import android.text.TextUtils;

import com.telvanex.framework.widget.wheel.OnWheelChangedListener;
import com.telvanex.framework.widget.wheel.WheelView;

final class SelectTimeMinuteListener implements OnWheelChangedListener {
    final WeSelectTime time;

    SelectTimeMinuteListener(WeSelectTime time) {
        this.time = time;
    }

    @Override
    public final void onChanged(WheelView wheel, int oldValue,
                                int newValue) {
        // The minute comes from the adapter text at the wheel's current item. Empty text keeps the
        // previous value.
        String currentText = time.minuteAdapter.getItem(wheel.getCurrentItem());
        if (!TextUtils.isEmpty(currentText)) {
            time.currentMinute = Integer.valueOf(currentText).intValue();
        }
    }
}
