/*
 * Shows or hides the list's back-to-top view while scrolling, based on the first visible position;
 * nothing happens when that view is absent.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AbsListView;

import com.telvanex.framework.glide.GlidePauseOnScrollListener;

final class ListScrollListener implements GlidePauseOnScrollListener.GildeScrollListener {
	final WeList list;

	ListScrollListener(WeList list) {
		this.list = list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (list.backTop != null) {
			// The view is hidden at the top and shown past position 2. Positions 1 and 2 leave its
			// visibility unchanged.
			if (firstVisibleItem == 0) {
				list.backTop.setVisibility(View.GONE);
			} else if (firstVisibleItem > 2) {
				list.backTop.setVisibility(View.VISIBLE);
			}
		}
	}
}
