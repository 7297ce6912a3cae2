/*
 * Produces the WeNodata placeholder view and defaults it to its parent's full width.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeNodata;

/**
 * <b>功能描述：</b>无数据渲染器<br>
 */
final class NoDataInflater extends ViewInflater {
    NoDataInflater() {
        super();
    }

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // The setters in applyLayoutParams run after getParams, so a styled width still replaces
        // MATCH_PARENT.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    @Override
    protected final View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeNodata(context, cmp);
    }
}
