/*
 * Finishes the hosting activity on the first touch event of any kind, a press included, and
 * returns true to consume it.
 */
package com.telvanex.framework.component.widget;

import android.view.MotionEvent;
import android.view.View;

final class BigPicTouchListener implements View.OnTouchListener {
    final BigPicFragment fragment;

    BigPicTouchListener(BigPicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        fragment.getActivity().finish();
        return true;
    }
}
