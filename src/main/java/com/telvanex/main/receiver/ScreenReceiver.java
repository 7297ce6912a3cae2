/*
 * Stops media playback when the screen turns off. When the user unlocks the device, it starts the
 * core service with CONNECT if the stored login flag is set. Other actions are ignored.
 */
package com.telvanex.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.main.common.MediaWrap;

public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			MediaWrap.getMediaWrapInstance().stopPlay();
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			SettingsManager settingMgr = SettingsManager.getInstance(context);
			boolean islogin = settingMgr.getBoolean("KEY_ISLOGIN");
			if (islogin) {
				Intent coreService = new Intent(context, WeCoreService.class);
				coreService.setAction("com.telvanex.action.CONNECT");
				context.startService(coreService);
			}
		}
	}
	
}
