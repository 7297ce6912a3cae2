/*
 * Date and time picker whose visible parts depend on the component's "type" attribute, and whose
 * value is one Date combining both pickers. genView inflates the layout with a light picker theme.
 * The pickers are looked up in onActivityCreated, so getValue works only after that.
 */
package com.telvanex.framework.component;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.R;
import com.telvanex.framework.mapp.IValueGetter;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

public class WeSelectDate extends WeComponent implements IValueGetter {

    private View view;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected View genView(LayoutInflater baseInflater, ViewGroup container) {
        Context ctx = new ContextThemeWrapper(getActivity(), R.style.DatetimePicker_Light);
        LayoutInflater inflater = baseInflater.cloneInContext(ctx);
        view = inflater.inflate(R.layout.layout_select_datetime, container, false);
        return view;
    }
    
    @Override
    public Object getValue() {

        int year, month, day, hour, minute;
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
        // Calendar.set takes the month zero-based and leaves seconds and milliseconds at the
        // current time, so the same picks read a second apart can give different Dates.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute);
        
        return c.getTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        timePicker= (TimePicker) view.findViewById(R.id.timePicker);
        String type = mComponent.getAttribute("type");
        // "time" makes only the time picker visible, "datetime" both, and anything else only the
        // date picker. getValue reads both either way, so a hidden picker still contributes its
        // current value.
        switch (type) {
            case "time":
                timePicker.setVisibility(View.VISIBLE);
                break;
            case "datetime":
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.VISIBLE);
                break;
            default:
                datePicker.setVisibility(View.VISIBLE);
                break;

        }
    }
}
