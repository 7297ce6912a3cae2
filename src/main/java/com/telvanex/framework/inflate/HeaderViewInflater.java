/*
 * Creates a WeHeader for a component with full width and a fixed height.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.layout.WeHeader;
import com.telvanex.framework.mapp.Component;

final class HeaderViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams lp  = super.getParams(parent);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 88 passed through Utils.scaleByDensity with the parent's context, so
        // parent must be non-null, and the content never sizes the header.
        lp.height = Utils.scaleByDensity(parent.getContext(), 88);
        return lp;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeHeader(context, component);
    }

}
