package com.telvanex.framework.widget.loopager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose pages wrap around: after the last page comes the first again, in both
 * directions. The given adapter is shown through a wrapper with many rounds of its pages, started
 * in the middle; getAdapter, getCurrentItem, setCurrentItem and the page change listener all use
 * positions of the given adapter. Since neighbouring pages are shown at once, an adapter that
 * hands out one fixed view per position needs at least three pages.
 */
public class LoopViewPager extends ViewPager {
    private static final int ROUNDS = 1000;
    private PagerAdapter pages;
    private OnPageChangeListener pageChangeListener;
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            PagerAdapter loop = LoopViewPager.super.getAdapter();
            if (loop != null)
                loop.notifyDataSetChanged();
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    private int realCount() {
        return pages == null ? 0 : pages.getCount();
    }

    private int toReal(int position) {
        int count = realCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (pages != null)
            pages.unregisterDataSetObserver(pagesObserver);
        pages = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(pagesObserver);
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        int count = realCount();
        if (count > 0)
            super.setCurrentItem(count * (ROUNDS / 2), false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return pages;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** Moves the shorter way round to the given page, e.g. from the last page forward to 0. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = realCount();
        if (count == 0)
            return;
        int current = super.getCurrentItem();
        int delta = ((item - toReal(current)) % count + count) % count;
        if (delta > count / 2)
            delta -= count;
        super.setCurrentItem(current + delta, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private final class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return realCount() * ROUNDS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return pages.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return pages.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.destroyItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            pages.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            pages.finishUpdate(container);
        }
    }
}
