/*
 * Dispatches the service's broadcasts. A send-chat-message action passes the intent to
 * WeCoreService.sendChatMessage, a connectivity change notifies the service of the network status,
 * and any other action is ignored.
 */
package com.telvanex.core.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

final class ServiceBroadcastReceiver extends BroadcastReceiver {
	
	final WeCoreService service;
	
	ServiceBroadcastReceiver(WeCoreService service){
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.telvanex.ACTION_SEND_MSG_CHAT".equals(action)){
			WeCoreService.sendChatMessage(intent);
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			WeCoreService.notifyNetworkStatusChanged(service);
		}
		
	}

}
