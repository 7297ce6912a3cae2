/*
 * Builds a row of page indicators and highlights the current page. The constructor reads the
 * "type" attribute. init then inflates children from childTag: one per page for "dot" and "page",
 * and a single one for "page_fraction". changeDot must run only after init, because it relies on
 * pageCount and on the children that init added. Each child is expected to be a WeSlidePages whose
 * first child carries the CSS state; "page" and "page_fraction" also expect that first child to be
 * a WeSlidePageItem that shows text.
 */
package com.telvanex.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeSlidePages extends LinearLayout implements Mapp.IDefine {

    private Component component;

    private Context context;

    /**
     * Number of pages; changeDot ignores positions at or above this value.
     */
    private int pageCount;

    /**
     * Indicator style read from the component: "dot", "page" or "page_fraction".
     */
    private String type;

    private InflaterManager inflater;

    private String childTag;

    private FragmentManager fragmentManager;

    /**
     * Leaves component, type and inflater null; calling init on such an instance switches on an
     * empty string and adds no children.
     */
    public WeSlidePages(Context context) {
        super(context);
    }

    public WeSlidePages(Context context, Component component) {
        super(context);
        this.context = context;
        this.component = component;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        type = this.component.getAttribute("type");
        inflater = InflaterManager.getInstance(context);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    /**
     * Stores the arguments before inflating so that changeDot can use pageCount later; each
     * inflate call casts the context to Activity, so this view must be built with an Activity
     * context.
     */
    public void init(int pageCount, String childTag, FragmentManager fragmentManager) {
        this.pageCount = pageCount;
        this.childTag = childTag;
        this.fragmentManager = fragmentManager;
        View childView;
        WeSlidePages slidePages;

        // A missing or unrecognised type matches no case, so no children are added.
        switch (type == null ? "" : type) {
            case "dot":
                for (int i = 0; i < this.pageCount; i++) {
                    childView = inflater.inflate((Activity) context, component, this.childTag, this.fragmentManager);
                    if (childView instanceof WeSlidePages) {
                        slidePages = (WeSlidePages) childView;
                        inflater.setCssClass(slidePages.getChildAt(0), Component.State.NORMAL);
                        // "dot" indicators start disabled, while "page" indicators below start
                        // enabled; both start in the NORMAL CSS state.
                        slidePages.getChildAt(0).setEnabled(false);
                    }
                    addView(childView);
                }
                break;
            case "page":
                for (int i = 0; i < this.pageCount; i++) {
                    childView = inflater.inflate((Activity) context, component, this.childTag, this.fragmentManager);
                    if (childView instanceof WeSlidePages) {
                        slidePages = (WeSlidePages) childView;
                        inflater.setCssClass(slidePages.getChildAt(0), Component.State.NORMAL);
                        slidePages.getChildAt(0).setEnabled(true);
                    }
                    addView(childView);
                }
                break;
            case "page_fraction":
                // Only one child is added here; changeDot rewrites its text with the current
                // fraction instead of moving a highlight.
                childView = inflater.inflate((Activity) context, component, this.childTag, this.fragmentManager);
                if (childView instanceof WeSlidePages) {
                    slidePages = (WeSlidePages) childView;
                    inflater.setCssClass(slidePages.getChildAt(0), Component.State.NORMAL);
                    slidePages.getChildAt(0).setEnabled(true);
                }
                addView(childView);
                break;
        }
    }

    /**
     * Positions equal to or greater than pageCount leave every indicator unchanged.
     */
    public void changeDot(int position) {
        if (position < this.pageCount) {
            WeSlidePages slidePages;
            if ("page_fraction".equals(type)) {
                // The integer addition runs before the string concatenation: position 2 with
                // pageCount 5 gives "3  /  5".
                String text = position + 1 + "  /  " + this.pageCount;
                slidePages = (WeSlidePages) getChildAt(0);
                WeSlidePageItem slidePageItem = (WeSlidePageItem) slidePages.getChildAt(0);
                slidePageItem.setValue(text);
            } else {
                // Resets every indicator to NORMAL first and sets each "page" label to a single
                // space, so after the step below only the active page shows a number.
                for (int i = 0; i < this.pageCount; i++) {
                    if (getChildAt(i) instanceof WeSlidePages) {
                        slidePages = (WeSlidePages) getChildAt(i);
                        inflater.setCssClass(slidePages.getChildAt(0), Component.State.NORMAL);
                        if ("page".equals(type)) {
                            WeSlidePageItem slidePageItem = (WeSlidePageItem) slidePages.getChildAt(0);
                            slidePageItem.setValue(" ");
                        }
                    }
                }
                if (getChildAt(position) instanceof WeSlidePages) {
                    slidePages = (WeSlidePages) getChildAt(position);
                    inflater.setCssClass(slidePages.getChildAt(0), Component.State.ACTIVE);
                    if ("page".equals(type)) {
                        WeSlidePageItem slidePageItem = (WeSlidePageItem) slidePages.getChildAt(0);
                        // Shows the page number counted from 1: position 0 shows 1.
                        slidePageItem.setValue(position + 1);
                    }
                }
            }
        }
    }
}
