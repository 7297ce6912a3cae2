/*
 * Vertical LinearLayout tied to a Component, with a white background and a view id derived from
 * the component's name through Utils.generateId. The one-argument constructor sets no component,
 * id, orientation or color, so getComponent then returns null.
 */
package com.telvanex.framework.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeFooter extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeFooter(Context context) {
        super(context);
    }

    public WeFooter(Context context, Component component) {
        super(context);
        this.component = component;
        setId(Utils.generateId(component.getCmpName()));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
