/*
 * Starts the core service with the CONNECT action on any received broadcast when the stored login
 * flag shows a logged-in user. Otherwise it does nothing, whatever the action.
 */
package com.telvanex.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;

public class MediaMountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		SettingsManager settingMgr = SettingsManager.getInstance(context);
		boolean islogin = settingMgr.getBoolean("KEY_ISLOGIN");
		if (islogin) {
			Intent it = new Intent(context, WeCoreService.class);
			it.setAction("com.telvanex.action.CONNECT");
			context.startService(it);
		}
	}

}
