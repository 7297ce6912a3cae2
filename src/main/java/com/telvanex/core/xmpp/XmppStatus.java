/*
 * Stores the last connection state code under "key_status" in the "xmpp_status" preferences, in
 * multi-process mode on Android 3.0 and above. Creating the singleton resets the state to
 * DISCONNECTED.
 */
package com.telvanex.core.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class XmppStatus {

	private SharedPreferences prefs;
	private static XmppStatus instance = null;

	private XmppStatus(Context context) {
		prefs = context.getSharedPreferences("xmpp_status",
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		setState(XmppManager.DISCONNECTED);
	}

	public static XmppStatus getInstance(Context appContext) {
		if (instance == null)
			instance = new XmppStatus(appContext);
		return instance;
	}

	public int getLastKnowState() {
		return prefs.getInt("key_status", XmppManager.DISCONNECTED);
	}

	public void setState(int state) {
		// commit() writes synchronously before returning.
		prefs.edit().putInt("key_status", state).commit();
	}
}
