/*
 * Resets and reloads the list when a bound data source reports a change, but only while the list
 * fragment is added.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mapp.data.IBinder;

final class ListBinderListener implements IBinder {
	final WeList list;

    ListBinderListener(WeList list) {
		this.list = list;
	}

	@Override
	public void notifyBinder(String bindUri) {
		if (list.isAdded()) {
			list.resetAndLoad();
		}
	}
}
