/*
 * Drives the slides carousel. Each time the countdown timer finishes, the pager moves one page
 * forward, wrapping to the first page, and the timer is restarted so the cycle repeats.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.widget.WeCountDownTimer;

/**
 * 组件[slides]子组件计时器监听器
 *
 */
final class SlidesCountDownListener implements WeCountDownTimer.OnCountDownTimer {

    final WeSlides slides;
    /**
     * Used as the page count: the last page is index - 1.
     */
    final int index;

    SlidesCountDownListener(WeSlides slides, int index) {
        this.slides = slides;
        this.index = index;
    }

    @Override
    public final void onFinish() {
        int currentItem = slides.viewPager.getCurrentItem();
        // Example with index 3: pages 0 and 1 advance to the next page, while page 2 wraps back to
        // 0.
        if (currentItem < index - 1) {
            slides.viewPager.setCurrentItem(++currentItem);
        } else {
            slides.viewPager.setCurrentItem(0);
        }
        // Restarting here is what keeps the rotation going, since onTick does nothing.
        slides.countDownTimer.start();
    }

    @Override
    public final void onTick(long millisUntilFinished) {

    }

}
