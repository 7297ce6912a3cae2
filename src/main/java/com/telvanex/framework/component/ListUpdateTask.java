/*
 * Runnable that binds data to the list's header and footer views through WeList's static helper.
 */
package com.telvanex.framework.component;

final class ListUpdateTask implements Runnable {
	final WeList list;

	ListUpdateTask(WeList list) {
		this.list = list;
	}

	@Override
	public void run() {
		WeList.bindHeaderFooterData(list);
	}
}
