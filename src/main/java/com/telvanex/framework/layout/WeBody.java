/*
 * Vertical LinearLayout tied to a Component that adds back-to-top behaviour. A WeBackTop child
 * goes into a separate FrameLayout container set through setContainer, where it is hidden and told
 * to call back into click(). Every other child is added normally. click() scrolls the parent
 * ScrollView to the top if the body sits in one. Otherwise it walks the body's descendants and
 * smooth-scrolls each ListView, GridView or RecyclerView to position 0.
 */
package com.telvanex.framework.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IBackTopClick;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeBackTop;

public class WeBody extends LinearLayout implements IBackTopClick, Mapp.IDefine {
    private FrameLayout container;
    private Component component;

    public WeBody(Context context) {
        super(context);
    }

    public WeBody(Context context, Component component) {
        super(context);
        this.component = component;
        setId(Utils.generateId(component.getCmpName()));
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // setContainer must run before a WeBackTop is added, because with no container the button
        // is not added anywhere. params must be FrameLayout.LayoutParams or the cast fails. OR-ing
        // in BOTTOM keeps any horizontal gravity already set.
        if (child instanceof WeBackTop) {
            if (container != null) {
                ((FrameLayout.LayoutParams) params).gravity |= Gravity.BOTTOM;
                container.addView(child, params);
                child.setVisibility(GONE);
                ((WeBackTop) child).setBackTopClick(this);
            }

        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void click() {
        if (getParent() instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) getParent();
            // Posting defers the scroll until the queued task runs on the ScrollView's thread.
            scrollView.post(new ScrollToTop(this, scrollView));
        } else {
            scrollChild(this);
        }

    }

    @Override
    public Component getComponent() {
        return component;
    }

    /**
     * Walks the tree depth-first. List, grid and RecyclerView children are scrolled but not
     * descended into.
     */
    public void scrollChild(ViewGroup viewGroup) {
        View childView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            childView = viewGroup.getChildAt(i);
            if (childView instanceof ListView || childView instanceof GridView) {
                ((AbsListView) childView).smoothScrollToPosition(0);
            } else if (childView instanceof RecyclerView) {
                ((RecyclerView) childView).smoothScrollToPosition(0);
            } else if (childView instanceof ViewGroup) {
                scrollChild((ViewGroup) childView);
            }
        }
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }
}
