/*
 * Creates a WeSlideTitle for a component and pins it to the bottom of its parent.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSlideTitle;

final class SlideTitleViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        // The cast on the next line needs super.getParams to return FrameLayout.LayoutParams; any
        // other params type throws ClassCastException.
        ViewGroup.LayoutParams lp = super.getParams(parent);
        ((FrameLayout.LayoutParams)lp).gravity = Gravity.BOTTOM;
        return lp;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeSlideTitle(context, component);
    }

}
