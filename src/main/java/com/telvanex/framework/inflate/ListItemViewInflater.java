/*
 * Creates a WeListItem for a component, reusing the parent-based params from super but forcing
 * full width.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeListItem;

final class ListItemViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams lp  = super.getParams(parent);
        // -1 is MATCH_PARENT, so the item spans its parent; the height is left as super set it.
        lp.width = -1;
        return lp;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeListItem(context, component);
    }

}
