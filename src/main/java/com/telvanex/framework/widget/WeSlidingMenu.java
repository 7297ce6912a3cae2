/*
 * Sliding menu set up from the component constructor: touch mode above set to TOUCHMODE_MARGIN,
 * shadow width and behind offset taken from dimension resources, and a fade degree of 0.35. The
 * one-argument constructor skips all of this setup and leaves the component null.
 */
package com.telvanex.framework.widget;

import android.content.Context;

import com.telvanex.framework.R;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.slidingmenu.SlidingMenu;

public class WeSlidingMenu extends SlidingMenu implements Mapp.IDefine {

    private Component component;

    public WeSlidingMenu(Context context) {
        super(context);
    }

    public WeSlidingMenu(Context context, Component component) {
        super(context);
        this.component = component;
        setTouchModeAbove(TOUCHMODE_MARGIN);
        setShadowWidthRes(R.dimen.shadow_width);
        setBehindOffsetRes(R.dimen.slidingmenu_offset);
        setFadeDegree(0.35f);
    }

    @Override
    public Component getComponent() {
        return component;
    }

}
