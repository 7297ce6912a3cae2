/*
 * Moves the slide group's dot indicator to each newly selected page; scroll progress and
 * scroll-state changes are ignored.
 */
package com.telvanex.framework.component;

import android.support.v4.view.ViewPager;

final class SlideGroupPageListener implements ViewPager.OnPageChangeListener {
    final WeSlideGroup group;

    SlideGroupPageListener(WeSlideGroup group) {
        this.group = group;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        group.dots.changeDot(position);
    }
}
