/*
 * Multi-line variant of WeInputText that anchors its text to the top-start corner.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import com.telvanex.framework.mapp.Component;

public class WeInputTextarea extends WeInputText {
    public WeInputTextarea(Context context) {
        super(context);
    }

    public WeInputTextarea(Context context, Component component) {
        super(context, component);
        // Read-only areas keep TYPE_NULL; editable ones switch to multi-line text input, and the
        // gravity below replaces the parent's vertical centring.
        if (mReadOnly) {
            setInputType(InputType.TYPE_NULL);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        setGravity(Gravity.START | Gravity.TOP);
    }
}
