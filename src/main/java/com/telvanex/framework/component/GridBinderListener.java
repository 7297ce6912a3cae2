/*
 * Reloads the grid when a bound data source reports a change, but only while the grid fragment is
 * added.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mapp.data.IBinder;

final class GridBinderListener implements IBinder {
	final WeGrid grid;

	GridBinderListener(WeGrid grid) {
		this.grid = grid;
	}

	@Override
	public void notifyBinder(String bindUri) {
		if (grid.isAdded()) {
			grid.reload();
		}
	}
}
