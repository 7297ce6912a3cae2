/*
 * Contract for touch handlers that report gestures to the listener set through
 * setOnGestureListener; isScaling tells whether a scale is in progress.
 */
package com.telvanex.main.widget.photo;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setOnGestureListener(OnGestureListener listener);

}
