/*
 * Vertical LinearLayout that keeps its Component and stacks whatever children it is given, with no
 * other setup.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeNodata extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeNodata(Context context) {
        super(context);
    }

    public WeNodata(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
