/*
 * Horizontal LinearLayout that keeps its Component and lays children out side by side, with no
 * gravity adjustment.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeSelectItem extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeSelectItem(Context context) {
        super(context);
    }

    public WeSelectItem(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(HORIZONTAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
