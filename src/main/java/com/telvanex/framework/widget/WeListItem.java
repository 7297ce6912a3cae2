/*
 * Horizontal LinearLayout that keeps its Component and centres each child vertically as it is
 * added.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeListItem extends LinearLayout implements Mapp.IDefine {
    private Component component;

    public WeListItem(Context context) {
        super(context);
    }

    public WeListItem(Context context, Component component) {
        super(context);
        this.component = component;
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
        // The cast requires LinearLayout.LayoutParams, and the caller's params object itself is
        // modified. Only this two-argument overload is intercepted, so children added by other
        // paths keep their own gravity.
        LayoutParams llp = (LayoutParams) params;
        llp.gravity = Gravity.CENTER_VERTICAL;
        super.addView(child, params);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
