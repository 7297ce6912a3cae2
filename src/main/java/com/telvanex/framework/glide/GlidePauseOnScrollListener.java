/*
 * Scroll listener for AbsListView that pauses Glide requests while a list is dragged or flung and
 * resumes them when scrolling stops. Requests are scoped to either a Context or a support Fragment
 * held as target, and scroll positions can be forwarded to an optional GildeScrollListener.
 */
package com.telvanex.framework.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

public class GlidePauseOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * Held as Object because the constructors accept either a Context or a Fragment; the
     * instanceof checks below pick the matching Glide.with overload.
     */
    private final Object target;
    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;

    /**
     * Set only by the Fragment constructor that takes it; otherwise it stays null and onScroll
     * does nothing.
     */
    private GildeScrollListener scrollListener;

    public GlidePauseOnScrollListener(Context target, boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this.target = target;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public GlidePauseOnScrollListener(Fragment target, boolean pauseOnTouchScroll, boolean pauseOnFling) {
        this.target = target;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public GlidePauseOnScrollListener(Fragment target, boolean pauseOnTouchScroll, boolean pauseOnFling, GildeScrollListener scrollListener) {
        this.target = target;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        this.scrollListener = scrollListener;
    }

    private void pauseGlideRequests() {
        if (target instanceof Fragment) {
            Glide.with((Fragment) target).pauseRequests();
        } else {
            Glide.with((Context) target).pauseRequests();
        }
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
            // Idle always resumes, whatever the pause flags, so requests paused during a touch
            // scroll or fling start again once the list stops.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (target instanceof Fragment) {
                    Glide.with((Fragment) target).resumeRequests();
                } else {
                    Glide.with((Context) target).resumeRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // With the flag off, a touch scroll leaves requests in their current state, paused
                // or not.
                if (pauseOnTouchScroll) {
                    pauseGlideRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    pauseGlideRequests();
                }
                break;
        }
	}

    public interface GildeScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
