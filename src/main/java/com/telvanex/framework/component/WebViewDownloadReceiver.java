/*
 * Handles the system download-complete broadcast. It clears the WeWebView's download id, opens the
 * package file in the tmp directory with a view intent typed as an Android package, and finishes
 * the hosting activity.
 */
package com.telvanex.framework.component;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvanex.core.manager.DirManager;

import java.io.File;

final class WebViewDownloadReceiver extends BroadcastReceiver {

    final WeWebView webView;

    WebViewDownloadReceiver(WeWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the download-complete action is handled, the one action WeWebView registers this
        // receiver for.
        switch (action) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // Resetting to -1 lets WebViewPageClient enqueue another download.
                webView.downloadId = -1L;
                String path = DirManager.getInstance(webView.getActivity()).getPath("tmp");
                Intent install = new Intent(Intent.ACTION_VIEW);
                // This path must match the destination WebViewPageClient gives DownloadManager.
                install.setDataAndType(Uri.fromFile(new File(path + "/we_android.apk")), "application/vnd.android.package-archive");
                webView.startActivity(install);
                webView.getActivity().finish();
                break;
        }
    }

}
