package com.telvanex.framework.widget.swipy;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SwipeRefreshLayout that can also refresh from the bottom. A pull down at the top is the
 * support library's own gesture (reported as TOP); a pull up by more than 64dp once the content
 * cannot scroll further down is reported as BOTTOM when released, with the spinner shown. The
 * direction decides which of the two are allowed.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private final float pullDistance;
    private float downY = -1;
    private boolean bottomPulled;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null)
                    listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof android.widget.ImageView))
                return child;
        }
        return null;
    }

    /** Turns the top pull off when only bottom refreshes are allowed. */
    @Override
    public boolean canChildScrollUp() {
        return direction == SwipyRefreshLayoutDirection.BOTTOM || super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled() && direction != SwipyRefreshLayoutDirection.TOP) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    bottomPulled = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    View content = content();
                    if (downY >= 0 && content != null && !content.canScrollVertically(1) && downY - ev.getY() > pullDistance)
                        bottomPulled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (bottomPulled && !isRefreshing()) {
                        setRefreshing(true);
                        if (listener != null)
                            listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    bottomPulled = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
