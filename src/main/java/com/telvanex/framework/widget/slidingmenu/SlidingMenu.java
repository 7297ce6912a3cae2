/*
 * Stacks two full-size frames: behind holds the menu and above holds the content, which is moved
 * with translationX. Opening animates above to openTranslation and behind's alpha to 1. Closing
 * returns above to 0, fades behind to 1 - fadeDegree and hides it at the end if the menu is still
 * closed. onInterceptTouchEvent records the down point and decides when a horizontal move becomes
 * a drag. onTouchEvent then moves above with the finger, clamped between closed and open, and on
 * release snaps to the nearer end. menuShowing takes its new value when a slide starts, not when
 * it ends.
 */
package com.telvanex.framework.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Side menu lying behind the content. attachToActivity moves the activity's views into the
 * sliding "above" layer; showMenu slides that layer aside (to the right for a left menu, mode 1;
 * to the left for a right menu, mode 0) leaving behindOffset pixels of it on screen. The content
 * can be dragged open from its edge (touch mode 0) or from anywhere (touch mode 1); a tap on the
 * visible content or a drag back closes the menu.
 */
public class SlidingMenu extends RelativeLayout {
    public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;
    public static final int RIGHT = 0, LEFT = 1;
    public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;
    private final int touchSlop;
    private final int edgeWidth;
    /**
     * A drag adds the finger's travel to downTranslation, so it carries on from wherever the layer
     * stood at the down.
     */
    private float downX, downY, downTranslation;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A 48dp strip at the opening side in which a margin-mode drag may start.
        edgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
        behind = new FrameLayout(context);
        // Kept invisible until a slide or drag begins.
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after behind, so above is drawn on top of the menu.
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts this menu in place of the activity's content (1) or of its whole window (0). */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        // Index 0 is taken each time, so the children move in their own order and keep their
        // layout params.
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehind();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        updateBehind();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidthRes(int resId) {
        above.setElevation(getResources().getDimensionPixelSize(resId));
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing)
            showContent();
        else
            showMenu();
    }

    public void showMenu() {
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    /**
     * The margin keeps the menu clear of the strip of content left on screen: a left menu gets
     * rightMargin = behindOffset, and a right menu gets leftMargin.
     */
    private void updateBehind() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.leftMargin = mode == LEFT ? 0 : behindOffset;
        params.rightMargin = mode == LEFT ? behindOffset : 0;
        behind.setLayoutParams(params);
    }

    private float openTranslation() {
        // Width 1080 with behindOffset 200 gives 880, so a left menu moves the content +880 and a
        // right menu -880. If the offset is wider than the view, the result is 0.
        float distance = Math.max(getWidth() - behindOffset, 0);
        return mode == LEFT ? distance : -distance;
    }

    private void slideTo(boolean show) {
        // Set before animating, so isMenuShowing and touch handling see the target state at once.
        // The end action reads it again, so a reopen during a close does not hide the menu.
        menuShowing = show;
        behind.setVisibility(View.VISIBLE);
        // With fadeDegree 0.35, closing fades the menu to alpha 0.65.
        behind.animate().alpha(show ? 1 : 1 - fadeDegree).setDuration(250).start();
        above.animate().translationX(show ? openTranslation() : 0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing)
                    behind.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The open position depends on width, so an open menu is moved to the new one.
        if (menuShowing)
            above.setTranslationX(openTranslation());
    }

    private boolean onContent(float x) {
        // The visible horizontal span of the content, including its current translation.
        float left = above.getLeft() + above.getTranslationX();
        return x >= left && x <= left + above.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = above.getTranslationX();
                dragging = false;
                // With the menu open, a down on the visible content is taken at once, so a tap
                // reaches onTouchEvent's release and closes the menu.
                return menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The move must pass touch slop and be more horizontal than vertical; otherwise
                // the children keep the gesture.
                if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
                    return false;
                // A left menu opens with dx > 0 (e.g. +30), a right menu with dx < 0.
                boolean opening = mode == LEFT ? dx > 0 : dx < 0;
                if (menuShowing) {
                    // While open, only a move toward closing starts a drag.
                    dragging = !opening;
                } else if (opening && touchModeAbove != TOUCHMODE_NONE) {
                    // In margin mode the down must lie within edgeWidth of the side the menu comes
                    // from.
                    dragging = touchModeAbove == TOUCHMODE_FULLSCREEN
                            || (mode == LEFT ? downX < edgeWidth : downX > getWidth() - edgeWidth);
                }
                if (dragging)
                    behind.setVisibility(View.VISIBLE);
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps the rest of the gesture coming to this view.
                return menuShowing || touchModeAbove != TOUCHMODE_NONE;
            case MotionEvent.ACTION_MOVE:
                // Once this view owns the gesture, intercept is not called for later moves, so it
                // is run here to apply the same drag-start test.
                if (!dragging)
                    onInterceptTouchEvent(ev);
                if (dragging) {
                    float open = openTranslation();
                    float t = downTranslation + ev.getX() - downX;
                    // A left menu keeps t in [0, open]; for a right menu open is negative, so t
                    // stays in [open, 0].
                    above.setTranslationX(mode == LEFT ? Math.max(0, Math.min(open, t)) : Math.min(0, Math.max(open, t)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float open = openTranslation();
                    // The ratio is positive in both modes: with open 880 and translation 500 it is
                    // 0.57, so the menu opens. The zero check covers an offset as wide as the
                    // view.
                    if (open != 0 && above.getTranslationX() / open > 0.5f)
                        showMenu();
                    else
                        showContent();
                } else if (menuShowing) {
                    // A tap on the visible content of an open menu closes it.
                    showContent();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
