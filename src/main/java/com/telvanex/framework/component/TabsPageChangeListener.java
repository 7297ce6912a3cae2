/*
 * Runs when the pager settles on a page. It resets the tab headers, activates the matching one
 * and, when pageChangeEnabled is set, scrolls the tab strip so that header is fully visible.
 */
package com.telvanex.framework.component;

import android.support.v4.view.ViewPager;
import android.view.Display;

/**
 * 组件[tabs]子组件页面监听器
 *
 */
final class TabsPageChangeListener implements ViewPager.OnPageChangeListener {

    final WeTabs tabs;

    TabsPageChangeListener(WeTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void onPageScrollStateChanged(int position) {

    }

    @Override
    public final void onPageScrolled(int indexBefore, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int index) {
        WeTabs.resetTabs(tabs);
        WeTabs.activateTab(tabs, index);
        // tab页滚动
        if (tabs.pageChangeEnabled) {
            // tabs.currentIndex holds the strip's horizontal scroll offset in pixels, not a tab
            // index.
            int left = tabs.tabItems[index].getLeft();
            int right = tabs.tabItems[index].getRight();
            Display dm = tabs.getActivity().getWindowManager().getDefaultDisplay();
            // Compares against the screen width. Example: width 1080, offset 0, header right edge
            // 1200; 1200 > 1080, so the offset becomes 120 and the header's right edge meets the
            // screen edge.
            if (right - tabs.currentIndex > dm.getWidth()) {
                tabs.currentIndex = right - dm.getWidth();
                tabs.tabScrollView.scrollTo(tabs.currentIndex, 0);
            } else if (left < tabs.currentIndex) {
                tabs.currentIndex = left;
                tabs.tabScrollView.scrollTo(tabs.currentIndex, 0);
            }
        }

    }

}
