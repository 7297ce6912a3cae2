/*
 * onTouchEvent turns a downward drag at the top of the list into layout height for a header that
 * starts 0 tall. It turns an upward drag at the bottom into a bottom margin on the footer content.
 * On release, the header either starts a refresh or animates back, and the footer either starts a
 * load or snaps back. The refreshing and loading flags block further listener calls until
 * stopRefresh or stopLoadMore clears them. The list takes its own scroll events and forwards them
 * to the listener stored by setOnScrollListener.
 */
package com.telvanex.framework.widget.contentlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvanex.framework.R;

/**
 * ListView with pull-down-to-refresh and pull-up (or footer click) to load more. Pulling the
 * header past its full height and releasing calls IXListViewListener.onRefresh; pulling the
 * footer up far enough calls onLoadMore. The listener calls stopRefresh/stopLoadMore when its
 * data has arrived. Listener calls go through the Handler given to setHandler, if any.
 */
public class ContentListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Scroll listener that is also told while the header or footer is being pulled. */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Drag distance is divided by this: a 90 px drag adds 50 px, truncated to int.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * These codes only pick hint texts and progress visibility; the refreshing and loading flags
     * hold the real state.
     */
    private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private Handler handler;
    /**
     * -1 means no drag is being tracked; it is reset on up or cancel.
     */
    private float lastY = -1;

    private final LinearLayout header;
    private final LinearLayout headerContent;
    private final TextView headerHint, headerTime;
    private final ProgressBar headerProgress;
    /**
     * 60dp: the header's full height. Releasing it taller than this starts a refresh.
     */
    private final int headerHeight;
    private boolean pullRefreshEnable = true, refreshing;
    private ValueAnimator headerAnimator;

    private final LinearLayout footer;
    private final LinearLayout footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    /**
     * 50dp: a footer margin beyond this on release starts a load.
     */
    private final int loadDistance;
    /**
     * pullLoadEnable starts false, so the footer content stays hidden until
     * setPullLoadEnable(true).
     */
    private boolean pullLoadEnable, loading, footerAdded;

    public ContentListView(Context context) {
        this(context, null);
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        loadDistance = (int) (50 * density);

        header = new LinearLayout(context);
        // Bottom gravity keeps the fixed-height content at the header's bottom edge, so a short
        // header shows only the content's lower part.
        header.setGravity(Gravity.BOTTOM);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.INVISIBLE);
        headerContent.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (10 * density);
        headerContent.addView(texts, textParams);
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // The header starts 0 tall; its layout height is the visible pull distance that the
        // helpers read and write.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        // Added as a non-selectable list row at position 0.
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density);
        footerContent.setPadding(pad, pad, pad, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerHint = new TextView(context);
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footer.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap on the footer starts a load under the same guards as a pull.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        footerContent.setVisibility(View.GONE);

        // Registers the list itself through super, because the override below only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The load-more footer goes after any footer the caller added before the adapter.
        if (!footerAdded) {
            footerAdded = true;
            // Added only once, however often setAdapter is called, and not selectable.
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // Clears any unfinished load, so a later stopLoadMore for it finds loading false and
            // does nothing.
            loading = false;
            setFooterState(STATE_NORMAL);
            footerContent.setVisibility(View.VISIBLE);
        } else {
            // Collapses any pulled margin before the content is hidden.
            setFooterBottom(0);
            footerContent.setVisibility(View.GONE);
        }
    }

    public void setRefreshTime(CharSequence time) {
        headerTime.setText(time);
        headerTime.setVisibility(View.VISIBLE);
    }

    /** Shows the header in its refreshing state without calling the listener. */
    public void showRefreshView() {
        refreshing = true;
        setHeaderState(STATE_LOADING);
        // Stops a running collapse so it cannot shrink the header after it is set to full height.
        if (headerAnimator != null)
            headerAnimator.cancel();
        setHeaderVisibleHeight(headerHeight);
        // Scrolls to position 0 so the header is in view.
        setSelection(0);
    }

    /** Starts a refresh as if the header had been pulled and released. */
    public void refresh() {
        // Ignored while a refresh is running, so the listener hears onRefresh once per refresh.
        if (refreshing)
            return;
        showRefreshView();
        notifyListener(true);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            // refreshing is false by now, so the header animates down to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // A tap or pull while disabled or already loading is ignored.
        if (!pullLoadEnable || loading)
            return;
        loading = true;
        setFooterState(STATE_LOADING);
        notifyListener(false);
    }

    private void notifyListener(final boolean refresh) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (refresh)
                    listener.onRefresh();
                else
                    listener.onLoadMore();
            }
        };
        // With a Handler the call is posted and runs later on its thread; without one it runs at
        // once, inside the touch or click handling.
        if (handler != null)
            handler.post(call);
        else
            call.run();
    }

    private void setHeaderState(int state) {
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        headerHint.setText(state == STATE_LOADING ? R.string.listview_header_hint_loading
                : state == STATE_READY ? R.string.listview_header_hint_ready : R.string.listview_header_hint_normal);
    }

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        footerHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        // In the loading state the hint is hidden, so only the ready and normal texts matter.
        footerHint.setText(state == STATE_READY ? R.string.listview_footer_hint_ready : R.string.listview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Clamped at 0 so an upward drag cannot make the height negative.
        params.height = Math.max(height, 0);
        header.setLayoutParams(params);
    }

    private void resetHeaderHeight() {
        int from = getHeaderVisibleHeight();
        // While refreshing, a header pulled beyond its height settles back to full height.
        int to = refreshing && from >= headerHeight ? headerHeight : 0;
        // Already at the target, so no animation is needed.
        if (from == to)
            return;
        // Cancels a running animation so two animators do not both set the height.
        if (headerAnimator != null)
            headerAnimator.cancel();
        // Over 250 ms each frame sets the height: from 140 it goes to 60 while refreshing, or to 0
        // otherwise.
        headerAnimator = ValueAnimator.ofInt(from, to).setDuration(250);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private int getFooterBottom() {
        // The footer pull is stored as the content's bottom margin, which raises the content above
        // the list's end.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottom(int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        params.bottomMargin = Math.max(bottom, 0);
        footerContent.setLayoutParams(params);
    }

    private void notifyXScrolling() {
        if (scrollListener instanceof OnXScrollListener)
            ((OnXScrollListener) scrollListener).onXScrolling(this);
    }

    private boolean atTop() {
        // At the top when position 0, the header, is first and its top is not above the padding.
        // An empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // The adapter count includes the header and footer rows, so this holds only when the
        // footer row is visible.
        return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No down was seen for this drag, for example when it went elsewhere, so the drag starts
        // from the current point.
        if (lastY == -1)
            lastY = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header wins over the footer. It follows the drag while at the top and either
                // already open or moving down, so an upward move shrinks it again.
                if (pullRefreshEnable && atTop() && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // For example, a 36 px downward move adds 20 px of height.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / PULL_RATIO));
                    if (!refreshing)
                        setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    notifyXScrolling();
                } else if (pullLoadEnable && !loading && atBottom() && (getFooterBottom() > 0 || deltaY < 0)) {
                    // deltaY is negative when moving up, so subtracting it grows the margin.
                    setFooterBottom(getFooterBottom() - (int) (deltaY / PULL_RATIO));
                    setFooterState(getFooterBottom() > loadDistance ? STATE_READY : STATE_NORMAL);
                    notifyXScrolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getHeaderVisibleHeight() > 0) {
                    // Released at 90 px with a full height of 60, this starts a refresh and
                    // resetHeaderHeight settles at 60. Released at 40 px, the header just animates
                    // to 0.
                    if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        notifyListener(true);
                    }
                    resetHeaderHeight();
                }
                if (getFooterBottom() > 0) {
                    // Decided before the margin is reset to 0, which would lose the distance.
                    boolean load = getFooterBottom() > loadDistance;
                    setFooterBottom(0);
                    if (load)
                        startLoadMore();
                    else if (!loading)
                        setFooterState(STATE_NORMAL);
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwards the list's own scroll events to the caller's listener.
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
