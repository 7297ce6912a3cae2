/*
 * Text view that shows only time-like values, either Date objects or strings containing a colon,
 * and formats Dates with the component's format attribute.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;

import java.util.Date;

public class WeInputTime extends WeText {
    private String format;

    public WeInputTime(Context context) {
        super(context);
    }

    public WeInputTime(Context context, Component component) {
        super(context, component);
        format = mComponent.getAttribute("format");
    }

    @Override
    public void setValue(Object value) {
        // Values that are neither a Date nor a string with ":" are ignored and leave the current
        // text unchanged.
        if (value instanceof Date
                || value.toString().indexOf(":") >= 0) {
            if (!(value instanceof Date) || value.toString().length() < 7) {
                // Strings are shown as given with newlines removed, so "12:30\n" displays as
                // "12:30".
                setText(value.toString().replaceAll("\n", ""));
            } else {
                if (!TextUtils.isEmpty(format)) {
                    setText(Utils.tryParse((Date) value, format));
                } else {
                    // With no format attribute, the pattern falls back to "HH:mm".
                    setText(Utils.tryParse((Date) value, "HH:mm"));
                }
            }
        }
    }
}
