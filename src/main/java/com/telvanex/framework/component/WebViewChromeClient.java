/*
 * Reflects WebView load progress in the hosting activity. A loading dialog is shown while progress
 * is below 100 and closed once it reaches 100.
 */
package com.telvanex.framework.component;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;

final class WebViewChromeClient extends WebChromeClient {

    final WeWebView webView;

    WebViewChromeClient(WeWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The host must be a BaseActivity. Null or finishing activities are skipped, because
        // progress can arrive after the fragment has left.
        BaseActivity activity = ((BaseActivity) webView.getActivity());
        if (activity != null && !activity.isFinishing()) {
            if (newProgress == 100) {
                activity.closeProgressDialog();
            } else {
                // Runs for every progress step, so showProgressDialog is called repeatedly during
                // a single load.
                activity.showProgressDialog(activity.getString(R.string._txt_loading_web_page));
            }
        }
        super.onProgressChanged(view, newProgress);
    }

}
