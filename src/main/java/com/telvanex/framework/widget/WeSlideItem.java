/*
 * FrameLayout for one slide that keeps its Component and a caller-assigned index, and pins WeText
 * children to the bottom edge.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeSlideItem extends FrameLayout implements Mapp.IDefine {
    private Component component;
    /**
     * Position assigned by whoever adds the slide through setIndex; it stays 0 until set.
     */
    private int index;

    public WeSlideItem(Context context) {
        super(context);
    }

    public WeSlideItem(Context context, Component component) {
        super(context);
        this.component = component;
    }

    @Override
    public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
        // Only WeText children are pinned to the bottom, and they need FrameLayout.LayoutParams or
        // the cast fails; other children keep their params unchanged.
        if (child instanceof WeText) {
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) params;
            llp.gravity = Gravity.BOTTOM;
        }
        super.addView(child, params);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
