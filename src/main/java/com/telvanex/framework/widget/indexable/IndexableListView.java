/*
 * ListView that can overlay an IndexScroller index bar, which is created when fast scrolling is
 * enabled. Drawing, size changes, adapter changes and touches are passed to the scroller when it
 * exists, and a touch it consumes never reaches the list's own handling.
 */
package com.telvanex.framework.widget.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {

	private boolean fastScrollEnabled;
	private IndexScroller indexScroller;
	private GestureDetector gestureDetector = null;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Overlay index bar
		if (indexScroller != null)
			indexScroller.draw(canvas);
	}

	/**
	 * Returning true routes every touch, even one over a child row, to this view's onTouchEvent so
	 * the scroller sees it first.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// all touch events are handled by onTouchEvent
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (indexScroller != null)
			indexScroller.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Intercept ListView's touch event
		if (indexScroller != null && indexScroller.onTouchEvent(ev))
			return true;

		// The detector is built lazily on the first touch the scroller does not consume.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), new FlingListener(this));
		}
		gestureDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (indexScroller != null)
			indexScroller.setAdapter(adapter);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		if (fastScrollEnabled) {
			if (indexScroller == null)
				indexScroller = new IndexScroller(getContext(), this);
		} else {
			if (indexScroller != null) {
				indexScroller = null;
			}
		}
	}
}
