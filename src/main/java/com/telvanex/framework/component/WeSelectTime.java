/*
 * Hour and minute wheel picker built in code that returns today's date at the selected time.
 * genView sizes the wheels with density-scaled values and starts both at the current time. It also
 * attaches change listeners that receive this instance. getValue builds its Date from currentHour
 * and currentMinute.
 */
package com.telvanex.framework.component;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.widget.wheel.NumericWheelAdapter;
import com.telvanex.framework.widget.wheel.WheelView;

import java.util.Calendar;

public class WeSelectTime extends WeComponent implements IValueGetter {

    int currentHour;
    int currentMinute;
    NumericWheelAdapter hourAdapter;
    NumericWheelAdapter minuteAdapter;

    /**
     * Base sizes, replaced in genView by their Utils.scaleByDensity results.
     */
    private int itemWidth = 120;
    private int itemHeight = 280;
    private int paddingPx = 20;
    private int marginPx = 20;
    private int textSize = 28;

    @Override
    protected View genView(LayoutInflater baseInflater, ViewGroup container) {
        FragmentActivity activity = getActivity();
        itemWidth = Utils.scaleByDensity(activity, itemWidth);
        itemHeight = Utils.scaleByDensity(activity, itemHeight);
        paddingPx = Utils.scaleByDensity(activity, paddingPx);
        marginPx = Utils.scaleByDensity(activity, marginPx);
        textSize = Utils.scaleByDensity(activity, textSize);
        
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        final WheelView hour = new WheelView(activity);
        final WheelView minute = new WheelView(activity);
        // Cyclic wheels wrap, so scrolling past 23 or 59 continues at 0.
        hour.setCyclic(true);
        minute.setCyclic(true);
        wrapper.addView(hour, new LinearLayout.LayoutParams(itemWidth, itemHeight));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        params.setMargins(marginPx, 0, 0, 0);
        wrapper.addView(minute, params);
        
        Calendar calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);

        // The range starts at 0, so the item index equals the value: at 9:05 the hour wheel
        // selects index 9, shown as "09", and the minute wheel index 5, shown as "05".
        hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
        hour.setAdapter(hourAdapter);
        hour.setCurrentItem(currentHour);
        hour.addChangingListener(new SelectTimeHourListener(this));

        minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
        minute.setAdapter(minuteAdapter);
        minute.setCurrentItem(currentMinute);
        minute.addChangingListener(new SelectTimeMinuteListener(this));
        
        hour.TEXT_SIZE = textSize;
        minute.TEXT_SIZE = textSize;
        
        return wrapper;
    }

    @Override
    public Object getValue() {
        // The date, seconds and milliseconds come from the moment getValue runs; only the hour and
        // minute are replaced.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, currentHour);
        c.set(Calendar.MINUTE, currentMinute);
        
        return c.getTime();
    }
}
