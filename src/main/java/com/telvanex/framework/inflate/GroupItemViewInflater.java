/*
 * Creates a WeGroupItem for a component, reusing the parent-based params from super but forcing
 * full width.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeGroupItem;

final class GroupItemViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parentView) {
        ViewGroup.LayoutParams params = super.getParams(parentView);
        // -1 is MATCH_PARENT, so the item spans its parent; the height is left as super set it.
        params.width = -1;
        return params;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeGroupItem(context, component);
    }

}
