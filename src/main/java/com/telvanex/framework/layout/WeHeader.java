/*
 * RelativeLayout tied to a Component that takes an id derived from the component's name and a
 * fixed background color. It vertically centers every child added through the two-argument
 * addView. The one-argument constructor sets none of this, and getComponent returns null.
 */
package com.telvanex.framework.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeHeader extends RelativeLayout implements Mapp.IDefine {
    private Component component;

    public WeHeader(Context context) {
        super(context);
    }

    public WeHeader(Context context, Component component) {
        super(context);
        this.component = component;
        setId(Utils.generateId(component.getCmpName()));
        setBackgroundColor(Color.parseColor("#00a9d9"));
    }

    @Override
    public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
        // params must be RelativeLayout.LayoutParams or the cast throws ClassCastException. The
        // rule is added to the caller's own params object, so that object keeps CENTER_VERTICAL
        // wherever else it is reused.
        LayoutParams lp = (LayoutParams) params;
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        super.addView(child, lp);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
