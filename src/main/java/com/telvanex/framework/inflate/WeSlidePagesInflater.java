/*
 * Produces the WeSlidePages view for "slidepages" components, using only ViewInflater's base
 * setters and its default layout params.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSlidePages;

public class WeSlidePagesInflater extends ViewInflater {
    WeSlidePagesInflater() {}

    @Override
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new WeSlidePages(context, cmp);
    }
}
