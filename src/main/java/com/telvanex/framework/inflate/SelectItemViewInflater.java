/*
 * Creates a WeSelectItem for a component, inheriting the text setters from TextViewInflater
 * through ButtonViewInflater.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSelectItem;

final class SelectItemViewInflater extends ButtonViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // -1 is MATCH_PARENT, stretching the item across its parent; the height stays as super set
        // it.
        params.width = -1;
        return params;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeSelectItem(context, component);
    }

}
