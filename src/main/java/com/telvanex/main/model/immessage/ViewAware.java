package com.telvanex.main.model.immessage;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds a view weakly, so a message file can update the views showing it without keeping them
 * alive. The id is the view's identity while the view lives.
 */
public class ViewAware {

    private final Reference<View> viewRef;

    public ViewAware(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    public View getWrappedView() {
        return viewRef.get();
    }

    public boolean isCollected() {
        return viewRef.get() == null;
    }

    /**
     * The wrapped view's hash code, or this holder's own once the view has been collected.
     */
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }
}
