/*
 * Vertical LinearLayout that only holds its Component; the one-argument constructor leaves that
 * component null and sets no orientation.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeWideItem extends LinearLayout implements Mapp.IDefine {

    private Component component;

    public WeWideItem(Context context) {
        super(context);
    }

    public WeWideItem(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
