/*
 * Horizontally paged container: children sit side by side, each filling the view, and the visible
 * page is chosen by scrolling this view. onInterceptTouchEvent decides when a sideways move
 * becomes a drag. onTouchEvent then scrolls with the finger and, on release, picks a page by fling
 * velocity or nearest position. snapToScreen animates to that page through a Scroller that
 * computeScroll advances each frame, and mCurrentScreen is updated before that animation starts.
 */
package com.telvanex.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as wide as this view; a horizontal drag or fling moves to the
 * neighbouring page. The listener hears of every page change after it has been made current.
 */
public class DragableSpace extends ViewGroup {

    public interface ScreenChanged {
        /**
         * curScreen is the page before the change and nextScreen the new current page; they can be
         * equal when a drag settles back where it began.
         */
        void onChanged(int curScreen, int nextScreen);
    }

    /**
     * Pixels per second above which a release counts as a fling to the neighbouring page.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurrentScreen;
    private float mLastMotionX;
    private boolean mDragging;
    private ScreenChanged mScreenChanged;

    public DragableSpace(Context context) {
        this(context, null);
    }

    public DragableSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenChanged(ScreenChanged screenChanged) {
        mScreenChanged = screenChanged;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void snapToScreen(int whichScreen) {
        // Clamps to a valid page; with no children the upper bound is -1, so the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int old = mCurrentScreen;
        mCurrentScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration is twice the distance in ms, capped at 500; e.g. 120 px gives 240 ms, a 720 px
        // page 500 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
        invalidate();
        if (mScreenChanged != null) {
            mScreenChanged.onChanged(old, whichScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(i * width, 0, (i + 1) * width, b - t);
            }
        }
        // After a size change this jumps straight to the current page, but not while a snap is
        // running, so the animation is not cut short.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // postInvalidate asks for another frame, so computeScroll keeps running until the
            // Scroller finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch that lands while a snap is still moving is taken as a drag at once, so
                // the user can catch the moving pages.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the gesture away from the children and routes the following events
        // to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // The scroll stays between the first page at 0 and the left edge of the last page.
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // A positive velocity is a swipe to the right, which reveals the previous page.
                if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // The floor of 1 avoids dividing by zero before the view has a width.
                    int width = Math.max(1, getWidth());
                    // Without a fling, this rounds to the nearest page: width 720 and scrollX 400
                    // give (400 + 360) / 720 = 1, while scrollX 300 gives 0.
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                // The tracker is recycled after each gesture and obtained afresh on the next one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        return true;
    }
}
