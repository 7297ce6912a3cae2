/*
 * FrameLayout container whose only added behaviour is holding its Component; the one-argument
 * constructor leaves that component null.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeSpan extends FrameLayout implements Mapp.IDefine {

    private Component component;

    public WeSpan(Context context) {
        super(context);
    }

    public WeSpan(Context context, Component component) {
        super(context);
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return component;
    }

}
