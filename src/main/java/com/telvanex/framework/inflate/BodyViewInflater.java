/*
 * Builds a WeBody for a component, optionally wrapped in a scroll view and a frame. getParams
 * stretches it across the parent and, in a LinearLayout, lets it take the leftover height. getView
 * reads the scroll attribute and the backtop tag to decide which wrappers to build.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telvanex.framework.layout.WeBody;
import com.telvanex.framework.mapp.Component;

final class BodyViewInflater extends ViewInflater {

    @Override
    protected final ViewGroup.LayoutParams getParams(ViewGroup parent) {
        ViewGroup.LayoutParams params = super.getParams(parent);
        // -1 is MATCH_PARENT.
        params.width = -1;
        // Zero height with weight 1 lets the body fill whatever space the other children of a
        // vertical LinearLayout leave.
        if (params instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams)params).height = 0;
            ((LinearLayout.LayoutParams)params).weight = 1;
        }
        return params;
    }

    @Override
    protected final View getView(Context context, Component component, FragmentManager fragmentManager) {
        String scroll = component.getAttribute("scroll");

        // Case-insensitive match, and a missing attribute gives false: scroll="AUTO" scrolls,
        // while scroll="yes" or no attribute does not.
        boolean isScroll = "true".equalsIgnoreCase(scroll) || "auto".equalsIgnoreCase(scroll);
        
        WeBody weBody = new WeBody(context, component);
        ScrollView scrollView = null;
        if (isScroll) {
            scrollView = new ScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(weBody);
        }
        // The frame holds the outermost wrapper, which is the ScrollView when one was built and
        // the body otherwise.
        if (component.hasTag("backtop", true)) {
            FrameLayout frameLayout = new FrameLayout(context);
            if (scrollView != null) {
                frameLayout.addView(scrollView);
            } else {
                frameLayout.addView(weBody);
            }
            weBody.setContainer(frameLayout);
        }
        // The WeBody itself is returned, never the ScrollView or FrameLayout around it.
        return weBody;
    }

}
