/*
 * Keeps the slides' indicator dots in step with the pager. Each selected page index is passed to
 * slidePages.changeDot, and scroll callbacks are ignored.
 */
package com.telvanex.framework.component;

import android.support.v4.view.ViewPager;

/**
 * 组件[slides]子组件页面切换监听器
 *
 */
final class SlidesPageChangeListener implements ViewPager.OnPageChangeListener {

    final WeSlides slides;

    SlidesPageChangeListener(WeSlides slides) {
        this.slides = slides;
    }

    @Override
    public final void onPageScrollStateChanged(int position) {

    }

    @Override
    public final void onPageScrolled(int indexBefore, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int index) {
        // slidePages can be null, and in that case a page change updates no indicator.
        if (slides.slidePages != null) {
            slides.slidePages.changeDot(index);
        }
    }

}
