package com.telvanex.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Count or dot label drawn over a corner of a target view. The target is wrapped in a FrameLayout
 * that takes its place, index and layout params in its parent, and the badge is laid over it.
 * Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. The badge margin
 * moves the badge outwards from its corner, so a margin of half the badge size centres it on the
 * corner.
 */
public class BadgeView extends TextView {
    private final View target;
    private int position = 2;
    private int marginH, marginV;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) (8 * density));
        setMinHeight((int) (8 * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(100 * density);
        setBackground(background);
        setVisibility(View.GONE);
        attach();
    }

    /** Wraps the target once it has a parent; before that the badge waits for show(). */
    private void attach() {
        if (getParent() != null || !(target.getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setClipChildren(false);
        parent.setClipChildren(false);
        if (params != null)
            parent.addView(frame, index, params);
        else
            parent.addView(frame, index);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams))
            return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        boolean left = position == 1 || position == 3;
        boolean top = position == 1 || position == 2;
        if (position == 5) {
            params.gravity = Gravity.CENTER;
            setTranslationX(0);
            setTranslationY(0);
        } else {
            params.gravity = (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
            setTranslationX(left ? -marginH : marginH);
            setTranslationY(top ? -marginV : marginV);
        }
        setLayoutParams(params);
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginH = horizontal;
        marginV = vertical;
        applyPosition();
    }

    public void show() {
        attach();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
