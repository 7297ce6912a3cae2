/*
 * Vertical LinearLayout that keeps its Component and centres its children on both axes.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeNavItem extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeNavItem(Context context) {
        super(context);
    }

    public WeNavItem(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(LinearLayout.VERTICAL);
        // Gravity.CENTER places the stacked children in the middle both horizontally and
        // vertically.
        setGravity(Gravity.CENTER);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
