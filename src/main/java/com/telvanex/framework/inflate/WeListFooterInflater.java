/*
 * Produces the WeListFooter view and defaults it to its parent's full width.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeListFooter;

public class WeListFooterInflater extends ViewInflater {
    @Override
    protected ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // Set in getParams, before the setters in applyLayoutParams run, so a styled width
        // overrides it.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    @Override
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeListFooter(context, cmp);
    }
}
