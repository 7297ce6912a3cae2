/*
 * Produces a WeMenuItem for "menuitem" components, reusing ViewInflater's default setters and
 * layout params unchanged.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeMenuItem;

final class MenuItemInflater extends ViewInflater {

    MenuItemInflater() {
        super();
    }

    @Override
    protected final View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeMenuItem(context, cmp);
    }

}
