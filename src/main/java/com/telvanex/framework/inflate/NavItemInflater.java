/*
 * Produces WeNavItem views and sizes them so nav items fill their parent's height and, inside a
 * LinearLayout, split its width evenly.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeNavItem;

/**
 * <b>功能描述：</b>导航渲染器<br>
 */
final class NavItemInflater extends ViewInflater {
    NavItemInflater() {
        super();
    }

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width 0 with weight 1 gives each item an equal share; for example, four items in a
        // horizontal LinearLayout each get a quarter. Width and height setters run after getParams
        // and can still override these values.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).width = 0;
            ((LinearLayout.LayoutParams) params).weight = 1;
        }
        return params;
    }

    @Override
    protected final View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeNavItem(context, cmp);
    }
}
