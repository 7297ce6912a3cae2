/*
 * Produces the WeBack view for "back" components. All attribute and layout handling comes from
 * ViewInflater, so only the view type differs from a plain element.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeBack;

/**
 * <b>功能描述：</b>返回按钮渲染器<br>
 */
final class BackInflater extends ViewInflater {
    BackInflater() {
        super();
    }

    @Override
    protected final View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeBack(context, cmp);
    }
}
