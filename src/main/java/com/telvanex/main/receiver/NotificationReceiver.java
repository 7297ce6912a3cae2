/*
 * Handles system download manager broadcasts. A completed download is opened in a viewing app, and
 * a tap on the download notification opens the download list. For completions, the id from the
 * broadcast is checked through the app's DownloadManager wrapper, which also supplies the local
 * URI and the MIME type for the view intent.
 */
package com.telvanex.main.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvanex.main.R;
import com.telvanex.main.activity.DownloadListActivity;
import com.telvanex.main.manager.DownloadManager;
import com.telvanex.main.service.MainService;

import java.io.FileNotFoundException;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final DownloadManager downloadMgr = DownloadManager.getInstance(context);
		if(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
		{
			// -1 is the fallback when the broadcast carries no id.
			long completeDownId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			int status = downloadMgr.getStatusById(completeDownId);
			if(status==android.app.DownloadManager.STATUS_SUCCESSFUL)
			{
				Uri u = null;
				try
				{
					u = DownloadManager.getInstance(context).getLocalPath(completeDownId);	
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
					MainService.toast(R.string.dialog_file_missing_body);
					// A missing file shows a toast and stops here, since there is nothing to open.
					return;
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(u, downloadMgr.getFileType(completeDownId));
				// Read permission lets the chosen app open the URI. NEW_TASK is required to start
				// an activity from a receiver.
				it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(it);
				}
				catch (ActivityNotFoundException e) {
					e.printStackTrace();
					MainService.toast(R.string.download_no_application_title);
				}
			}
		}else if(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
			Intent in = new Intent(context, DownloadListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}

}
