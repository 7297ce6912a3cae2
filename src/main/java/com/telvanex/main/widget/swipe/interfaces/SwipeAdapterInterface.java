/*
 * Declares an adapter contract that supplies a swipe layout resource id per position and a
 * dataset-changed notification.
 */
package com.telvanex.main.widget.swipe.interfaces;

public interface SwipeAdapterInterface {
	public int getSwipeLayoutResourceId(int position);
	public void notifyDatasetChanged();
}
