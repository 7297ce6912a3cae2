/*
 * Routes notification taps. The send-conversation action reopens the send screen inside
 * BaseActivity, but only when ConvManager reports a failure. Any other action launches the Intent
 * carried in the "intent" extra. When no login settings are loaded, the app's open intent is
 * launched instead of the carried one.
 */
package com.telvanex.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.fragment.sns.WexinSendConvFragment;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.ConvManager;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.telvanex.main.action.ACTION_SEND_CONV".equals(action)){
			ConvManager sns = ConvManager.getInstance(context);
			if(sns.isFail()){
				Intent in = new Intent(context, BaseActivity.class);
				in.putExtra("_activity_type_", ActivityType.NATIVE.toString());
				in.putExtra("_fragment_class_name_", WexinSendConvFragment.class.getName());
				// The original broadcast's extras are copied so the fragment gets the same data.
				// NEW_TASK is needed because a receiver context has no task of its own.
				in.putExtras(intent);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(WeUtils.setAppId(in));
			}
		}else{
			Parcelable p = intent.getParcelableExtra("intent");
			if(p != null){
				Intent in = (Intent)p;
				if(AppManager.getLoginSettings() == null){
					in = WeUtils.getOpenAppIntent();
					context.startActivity(in);
				}else{
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				}
			}
		}
	}
}
