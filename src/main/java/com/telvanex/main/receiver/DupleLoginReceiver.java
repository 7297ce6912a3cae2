/*
 * Shows a centered, dimmed overlay through the window manager when the session ends because of a
 * duplicate login or a password change, then restarts the app once the user confirms. Both actions
 * share one inflated layout. The password case first asks the core service to disconnect, swaps in
 * its own title and text, and on confirm blanks the saved password in settings and in the account
 * table. Every exit goes through restartApp, including a failed addView.
 */
package com.telvanex.main.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.manager.AppManager;

public class DupleLoginReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The view is inflated with the application context, so it does not depend on an activity.
		// The manager and view are final so the click listeners can remove the overlay.
		final WindowManager manager = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
		final View view = View.inflate(context.getApplicationContext(), R.layout.layout_duple_login, null);
		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		if(intent.getAction().equals("com.telvanex.action.XMPP_DUPLE_LOGIN")){
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.removeView(view);
					restartApp(context);
				}
			});
			// If the window cannot be added, the app restarts at once instead of waiting for a
			// tap.
			try {
				manager.addView(view, genLayoutParams(context));
			} catch (Exception e) {
				restartApp(context);
			}
		}else if(intent.getAction().equals("com.telvanex.action.PASSWORD_CHANGE")){
			// Disconnect is requested before the dialog appears, so the session ends even if the
			// user never confirms.
			Intent i = new Intent(context, WeCoreService.class);
			i.setAction("com.telvanex.action.DISCONNECT");
			context.startService(i);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvTitle.setText(R.string.txt_pwd_change_title);
			tvContent.setText(R.string.txt_pwd_change_content);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.removeView(view);
					SettingsManager settingMgr = SettingsManager.getInstance(context);
					settingMgr.setValue("KEY_PASSWORD", "");
					ContentValues values = new ContentValues();
					AppManager wem = AppManager.getInstance(context);
					values.put("_id", wem.getJid());
					values.put("login_password", "");
					GlobalDB rdb = GlobalDB.getInstance(context);
					Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, wem.getJid());
					// The account row is looked up by the current jid and inserted when absent or
					// updated otherwise, so the blank password is written either way.
					Cursor cur = rdb.query(uriId, null, null, null, null);
					if (cur.getCount() == 0) {
						rdb.insert(AccountProvider.CONTENT_URI_ACCOUNT, values, null);
					} else {
						rdb.update(uriId, values, null, null, null);
					}
					cur.close();
					restartApp(context);
				}
			});
			try {
				manager.addView(view, genLayoutParams(context));
			} catch (Exception e) {
				restartApp(context);
			}
		}
		
	}
	
	/**
	 * Clearing KEY_ISLOGIN keeps the boot, mount, screen and contact receivers from reconnecting
	 * or processing after the restart.
	 */
	private void restartApp(Context context){
		SettingsManager settingMgr = SettingsManager.getInstance(context);
		settingMgr.setValue("KEY_ISLOGIN", false);
		WeUtils.restartApp(context);
	}
	
	/**
	 * Attaches the overlay to the foreground activity's window token when one exists. With no
	 * activity or no token yet, it falls back to a system dialog type.
	 */
	private WindowManager.LayoutParams genLayoutParams(Context context) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		params.packageName = context.getPackageName();
		/** 设置动画 */
		params.windowAnimations = R.style.dialoganim;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		IBinder ibinder = null;
		ApplicationManager applicationManager = ApplicationManager.getApplicationManager();
		if (applicationManager.currentActivity() != null) {
			ibinder = applicationManager.currentActivity().getWindow().getDecorView().getWindowToken();
		}
		if (ibinder == null) {
			// no activity window to attach to: show as a system dialog
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			params.token = applicationManager.currentActivity().getWindow().getDecorView().getWindowToken();
		}
		return params;
	}
	
}
