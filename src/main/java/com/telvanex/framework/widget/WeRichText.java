/*
 * WeText subclass whose values are rendered as HTML through EmotesUtils instead of being set as
 * plain text.
 */
package com.telvanex.framework.widget;

import android.content.Context;

import com.telvanex.framework.common.EmotesUtils;
import com.telvanex.framework.mapp.Component;

public class WeRichText extends WeText {
    public WeRichText(Context context) {
        super(context);
    }

    public WeRichText(Context context, Component component) {
        super(context, component);
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // The value is trimmed before being passed to EmotesUtils.setHtmlString together with
            // two false flags.
            EmotesUtils.setHtmlString(this, value.toString().trim(), false, false);
        }
    }
}
