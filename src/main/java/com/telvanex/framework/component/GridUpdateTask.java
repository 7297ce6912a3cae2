/*
 * Runnable that refreshes the given grid's header views through WeGrid's static helper.
 */
package com.telvanex.framework.component;

final class GridUpdateTask implements Runnable {
	final WeGrid grid;

	GridUpdateTask(WeGrid grid) {
		this.grid = grid;
	}

	@Override
	public void run() {
		WeGrid.refreshHeaderViews(grid);
	}
}
