/*
 * Creates a WeBackTop view for a component and gives it FrameLayout params that wrap its content
 * in both directions.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeBackTop;

final class BackTopViewInflater extends ViewInflater {

    /**
     * Builds fresh params without calling super and ignores the parent, so the view sizes to its
     * content whatever container it is placed in.
     */
    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeBackTop(context, component);
    }
}
