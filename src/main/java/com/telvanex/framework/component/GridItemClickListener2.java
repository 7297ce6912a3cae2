/*
 * Fires the grid item component's click with the captured item, passing the first child of the
 * clicked view group rather than the clicked view.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

final class GridItemClickListener2 implements
        View.OnClickListener {
	final JSONObject item;
	final WeGrid grid;

	GridItemClickListener2(WeGrid grid, JSONObject item) {
		this.grid = grid;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		grid.cmpGridItem.getClick().fire(((ViewGroup) v).getChildAt(0),
		        item);
	}
}
