/*
 * Creates a WeInputEmail for a component, inheriting the placeholder, disabled and text setters
 * and the attribute pass from InputTextViewInflater.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeInputEmail;

final class InputEmailViewInflater extends InputTextViewInflater {

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeInputEmail(context, component);
    }

}
