/*
 * Creates a WeFooter for a component that spans the full parent width and is as tall as its
 * content.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.layout.WeFooter;
import com.telvanex.framework.mapp.Component;

final class FooterViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; both overwrite whatever the parent-based
        // params from super held.
        params.width = -1;
        params.height = -2;
        return params;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeFooter(context, component);
    }

}
