/*
 * Draws the adapter's strings as a vertical wheel, with the current item centred between two
 * divider lines and the rows near it painted grey, and lets the finger drag and fling it. Every
 * touch goes through a GestureDetector. A drag calls doScroll directly, while a fling starts the
 * Scroller and posts MESSAGE_FLING to animationHandler. A finger lifted without a fling calls
 * justify. currentItem and scrollingOffset together give the wheel's position, and doScroll
 * converts whole rows of offset into changes of currentItem through setCurrentItem.
 */
package com.telvanex.framework.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: five rows are visible and the middle one is the current item. It is
 * dragged and flung with the finger and always comes to rest on a whole item. A cyclic wheel
 * wraps around from the last item to the first. Listeners hear of every change of the current
 * item.
 */
public class WheelView extends View {

    /** Items shown by a wheel. */
    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);
    }

    /**
     * Row height is the view height divided by this, and onDraw reaches half of it (rounded down)
     * plus one row on each side of the centre.
     */
    private static final int VISIBLE_ITEMS = 5;
    /** Fling animations send 0 and end with justify(); justify sends 1 and ends with finishScrolling(). */
    static final int MESSAGE_FLING = 0, MESSAGE_JUSTIFY = 1;

    /**
     * 16sp in pixels. It sets the text size, the fallback row height (twice this) and the default
     * measured size.
     */
    public int TEXT_SIZE;
    /**
     * Shared with animationHandler; onDown stops it when a new touch begins.
     */
    final Scroller scroller;
    final Handler animationHandler = new WheelScrollHandler(this);
    /**
     * Set to 0 each time a fling or justify restarts the scroller at y 0.
     */
    int lastScrollY;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Pixels the rows sit away from their resting place, positive downwards. doScroll keeps it
     * within one row height on a non-cyclic wheel.
     */
    private int scrollingOffset;
    private boolean cyclic;
    /**
     * Called in the order added; a listener added twice hears each change twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled by the user's font scale as well as density, so at a scaled density of 2 this is
        // 32 px.
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling or justify and drops their pending messages, so the
                // finger takes the wheel where it is. Returning true makes the detector go on to
                // report scrolls and flings.
                scroller.forceFinished(true);
                animationHandler.removeMessages(MESSAGE_FLING);
                animationHandler.removeMessages(MESSAGE_JUSTIFY);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the new Y, so a finger moving down 10 px gives
                // -10 here and doScroll(10), moving the rows down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts from y 0 with the velocity sign flipped and near-unbounded limits, so
                // only friction ends the fling and the wheel's own logic stops it at the ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                animationHandler.sendEmptyMessage(MESSAGE_FLING);
                return true;
            }
        });
    }

    /**
     * Returns to the first item without calling the change listeners.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int itemsCount() {
        // A null adapter counts as no items, so scrolling, justify and setCurrentItem do nothing.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** A cyclic wheel wraps an index outside the items; other wheels clamp it. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0)
            return;
        // With 5 items, index -1 becomes ((-1 % 5) + 5) % 5 = 4 on a cyclic wheel and 0 otherwise;
        // index 7 becomes 2 or 4.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        // The offset is zeroed even if the item is unchanged. doScroll overwrites it right after
        // calling this.
        scrollingOffset = 0;
        // Listeners get the old index, then the new one, and only when they differ.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners)
                listener.onChanged(this, old, index);
        }
        invalidate();
    }

    private int itemHeight() {
        // Before layout the height is 0, so this falls back to the same two-text-size row that
        // onMeasure assumes.
        return getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : TEXT_SIZE * 2;
    }

    /** Moves the items by delta pixels (down when positive), changing the current item as whole rows pass. */
    void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0)
            return;
        int height = itemHeight();
        // With 40 px rows, an offset of 30 plus a delta of 25 gives 55. Integer division gives
        // passed = 1, so the item above becomes current and 55 - 40 = 15 px remain. An offset of
        // -55 gives passed = -1 and a remainder of -15.
        int offset = scrollingOffset + delta;
        int passed = offset / height;
        int position = currentItem - passed;
        if (cyclic) {
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            // At the first item, only currentItem rows can pass. The rest of the offset stays in
            // the remainder and is clamped below.
            passed = currentItem;
            position = 0;
        } else if (position >= count) {
            // The same applies at the last item, where passed becomes zero or negative.
            passed = currentItem - count + 1;
            position = count - 1;
        }
        // setCurrentItem zeroes scrollingOffset, so the remainder must be written after this call.
        setCurrentItem(position);
        scrollingOffset = offset - passed * height;
        // On a non-cyclic wheel this stops an end item from being dragged more than one row from
        // the centre.
        if (!cyclic)
            scrollingOffset = Math.max(-height, Math.min(height, scrollingOffset));
        invalidate();
    }

    /** Lets the items settle on the nearest whole row. */
    void justify() {
        if (itemsCount() == 0)
            return;
        // Target example with 40 px rows: an offset of 25 gives 25 - 40 = -15, and an offset of 15
        // keeps 15. Either way its size is the distance to the nearest resting row. At a
        // non-cyclic end the turn is refused and the offset itself is the distance back to rest.
        lastScrollY = 0;
        int height = itemHeight();
        int target = scrollingOffset;
        if (scrollingOffset > height / 2 && (cyclic || currentItem > 0))
            target = scrollingOffset - height;
        else if (scrollingOffset < -height / 2 && (cyclic || currentItem < itemsCount() - 1))
            target = scrollingOffset + height;
        // Already at rest, so no animation is started.
        if (target == 0) {
            finishScrolling();
            return;
        }
        // Runs the settling animation over 300 ms.
        scroller.startScroll(0, 0, 0, target, 300);
        animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
    }

    void finishScrolling() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter, touches are swallowed and ignored.
        if (adapter == null)
            return true;
        // The detector reports the up event as handled when onFling ran, so justify is left to the
        // end of the fling. A plain release settles at once.
        if (!gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP)
            justify();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is four text sizes wide and five rows of two text sizes high.
        // resolveSize lets the parent's spec override either one.
        int width = TEXT_SIZE * 4 + getPaddingLeft() + getPaddingRight();
        int height = TEXT_SIZE * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        int height = itemHeight();
        float centerY = getHeight() / 2f;
        // The two dividers sit half a row above and below the centre and are drawn even with no
        // items.
        canvas.drawLine(0, centerY - height / 2f, getWidth(), centerY - height / 2f, linePaint);
        canvas.drawLine(0, centerY + height / 2f, getWidth(), centerY + height / 2f, linePaint);
        if (count == 0)
            return;
        textPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so this moves the baseline down enough to centre the text's visible
        // height on y.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // half is 3, so seven rows are drawn: the five visible ones plus one beyond each edge,
        // which shows partly while scrolling.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = ((index % count) + count) % count;
            else if (index < 0 || index >= count)
                continue;
            String text = adapter.getItem(index);
            if (text == null)
                continue;
            float y = centerY + i * height + scrollingOffset;
            // Only the row within half a row of the centre is painted dark.
            textPaint.setColor(Math.abs(y - centerY) < height / 2f ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(text, getWidth() / 2f, y + baseline, textPaint);
        }
    }
}
