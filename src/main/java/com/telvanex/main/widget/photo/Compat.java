/*
 * Static helpers that post animation steps at a frame interval and read the pointer index from a
 * MotionEvent action on both old and new Android versions.
 */
package com.telvanex.main.widget.photo;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

/**
 * 低版本兼容封装类
 * 
 */
public class Compat {

	/**
	 * 1000 / 60 is 16 in integer math, about one frame at 60 fps.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}

	/**
	 * Example: action 0x0105 gives (0x0105 & 0xff00) >> 8 = 1 with either mask and shift pair.
	 */
	@TargetApi(5)
	public static int getPointerIndex(int action) {
		int v;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			v = getPointerIndexHoneyComb(action);
		} else {
			v = getPointerIndexEclair(action);
		}
		return v;
	}

	private static int getPointerIndexEclair(int action) {
		return (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	@TargetApi(11)
	private static int getPointerIndexHoneyComb(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

}
