/*
 * Wraps a list Adapter in a PagerAdapter that builds each page with getView and no convertView,
 * adds it to the container and removes it on destroy. Adapter changes reach the pager through the
 * observer. Page selection, data changes, setAdapter and setFlowIndicator each push the page count
 * and current page to the indicator. Since getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged drops the pages the pager holds and builds them again. Without an exact
 * height, onMeasure measures twice to size the pager to its tallest created page.
 */
package com.telvanex.framework.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Horizontally swiped pages, one view of a list Adapter per page, with an optional
 * CircleFlowIndicator that follows the current page. Without an exact height it takes the height
 * of its tallest page.
 */
public class ViewFlow extends ViewPager {
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private final PagerAdapter pages = new PagerAdapter() {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object handed to the pager is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = adapter.getView(position, null, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as gone, so a data change rebuilds views instead of keeping stale
            // ones.
            return POSITION_NONE;
        }
    };
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pages.notifyDataSetChanged();
            updateIndicator();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        // The same wrapper is set again, and the notify after it makes the pager take the new
        // adapter's count.
        setAdapter(pages);
        pages.notifyDataSetChanged();
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    private void updateIndicator() {
        // Count and page come from the pager, so the indicator shows what is on screen.
        if (indicator != null)
            indicator.setPages(pages.getCount(), getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the pages only when the height is not fixed by the parent.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass lets the pager create its page views.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            // Pages are measured at the pager's inner width with unlimited height to get their
            // natural heights; only the pages the pager holds at this point count.
            int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // The tallest page plus padding becomes an exact height for the final measure.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
