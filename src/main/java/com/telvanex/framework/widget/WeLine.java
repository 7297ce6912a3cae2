/*
 * Plain View that draws nothing itself and only keeps the Component it was built from, so it can
 * be reached through Mapp.IDefine.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeLine extends View implements Mapp.IDefine {
    private Component component;

    public WeLine(Context context) {
        super(context);
    }

    public WeLine(Context context, Component component) {
        super(context);
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
