/*
 * Runnable that WeBody.click posts to the body's parent ScrollView. When the queued task runs, it
 * scrolls that ScrollView to its top.
 */
package com.telvanex.framework.layout;

import android.widget.ScrollView;

final class ScrollToTop implements Runnable {
    final WeBody body;
    final ScrollView scrollView;

    ScrollToTop(WeBody body, ScrollView scrollView) {
        this.body = body;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
