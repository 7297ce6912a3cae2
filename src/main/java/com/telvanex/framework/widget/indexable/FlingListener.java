/*
 * Gesture listener for IndexableListView whose onFling only defers to the default, which reports
 * the fling as not consumed.
 */
package com.telvanex.framework.widget.indexable;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {

	final IndexableListView owner;

	FlingListener(IndexableListView view) {
		this.owner = view;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
