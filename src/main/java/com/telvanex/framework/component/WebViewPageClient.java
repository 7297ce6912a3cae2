/*
 * Controls navigation for WeWebView. When a page finishes, network images are unblocked. For the
 * "native-web-fun" function, links are treated as app downloads: iOS plist links show a toast and
 * close the screen, and any other link is downloaded into the tmp directory as we_android.apk for
 * WebViewDownloadReceiver to open. Every other function loads the link in the same WebView.
 */
package com.telvanex.framework.component;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;

import java.io.File;

final class WebViewPageClient extends WebViewClient {

    final WeWebView webView;

    WebViewPageClient(WeWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Lifts the image block set in WeWebView.genView, so images load only after the page
        // itself.
        webView.webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every branch returns true, so the WebView never navigates on its own; each link is
        // either loaded explicitly or consumed.
        if ("native-web-fun".equals(webView.mFunId)) {
            // 避免重复下载
            if (webView.downloadId > 0) {
                return true;
            }
            if (url.contains("ios.plist")) {
                BaseActivity activity = ((BaseActivity) webView.getActivity());
                activity.toast(webView.getString(R.string.tip_cannot_install_ios_app));
                if (webView.getActivity() != null) {
                    webView.getActivity().finish();
                }
            } else {
                // 自动安装下载好的软件包
                String path = DirManager.getInstance(webView.getActivity()).getPath("tmp");
                // A leftover file from an earlier download is deleted before the new one is
                // requested.
                File f = new File(path + "/we_android.apk");
                if (f.exists()) {
                    f.delete();
                }
                DownloadManager manager = (DownloadManager) webView.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The system notification stays visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationUri(Uri.fromFile(f));
                // Storing the id blocks further downloads until the receiver resets it.
                webView.downloadId = manager.enqueue(request);
                BaseActivity activity = ((BaseActivity) webView.getActivity());
                activity.toast(R.string._txt_downloading, Gravity.BOTTOM);
            }
        } else {
            // Loading explicitly and returning true keeps the navigation inside this WebView.
            webView.webView.loadUrl(url);
        }
        return true;
    }

}
