/*
 * Keeps all link navigation inside the auth WebView and records each page's URL on the fragment as
 * it starts loading. AuthFragment checks that URL before accepting an auth result.
 */
package com.telvanex.framework.component.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AuthWebViewClient extends WebViewClient {
    final AuthFragment fragment;

    AuthWebViewClient(AuthFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.currentPageUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Loading the URL here and returning true keeps links from being handed to another app.
        webview.loadUrl(url);
        return true;
    }
}
