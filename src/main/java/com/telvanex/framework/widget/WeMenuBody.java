/*
 * Deprecated vertical LinearLayout container that only keeps the Component it was built from.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

/**
 * Deprecated; its children are stacked vertically with no gravity adjustment.
 */
@Deprecated
public class WeMenuBody extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeMenuBody(Context context) {
        super(context);
    }

    public WeMenuBody(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(VERTICAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
