/*
 * Creates a WeTabItem for a component and makes it as tall as its parent.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeTabItem;

final class TabItemViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // -1 is MATCH_PARENT for the height; the width is left as super set it from the parent.
        params.height = -1;
        return params;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeTabItem(context, component);
    }

}
