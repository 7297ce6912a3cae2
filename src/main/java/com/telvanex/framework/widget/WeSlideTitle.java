/*
 * Deprecated horizontal LinearLayout that only holds its Component; the one-argument constructor
 * leaves the component null and sets no orientation.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

@Deprecated
public class WeSlideTitle extends LinearLayout implements Mapp.IDefine {

    private Component component;

    public WeSlideTitle(Context context) {
        super(context);
    }

    public WeSlideTitle(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public Component getComponent() {
        return component;
    }

}
