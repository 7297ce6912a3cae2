/*
 * Hosts a WebView inside a framework component. genView configures it from the resize and scroll
 * attributes and loads the src element. setValue loads a URL or, with the html tag, raw HTML;
 * values set before mComponent exists are held in a runnable and replayed in onActivityCreated.
 * The page and chrome clients and a download-complete receiver (registered in onActivityCreated,
 * unregistered in onDestroy) share downloadId with this class. Back presses walk the WebView
 * history before falling through to the base component.
 */
package com.telvanex.framework.component;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvanex.framework.mapp.IValueSetter;

/**
 * 网页
 *
 */
public class WeWebView extends WeComponent implements IValueSetter {

    WebView webView;
    /**
     * Holds only the latest value set before the component existed, since each earlier one is
     * overwritten.
     */
    private Runnable pendingRunnable;

    final void loadContent(Object value) {
        if (value != null) {
            String webUrl = value.toString();
            if (!TextUtils.isEmpty(webUrl)) {
                // With the html tag, the value is HTML markup rather than a URL and is loaded
                // without a base URL.
                if (mComponent.hasTag("html")) {
                    webView.loadDataWithBaseURL(null, webUrl, "text/html", "utf-8", null);
                } else {
                    webView.loadUrl(webUrl);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View genView(LayoutInflater inflater, ViewGroup parent) {
        webView = new WebView(getActivity());
        WebSettings webset = webView.getSettings();
        webset.setSupportZoom(false);
        webset.setBuiltInZoomControls(false);
        webset.setJavaScriptEnabled(true);
        webset.setLoadWithOverviewMode(true);
        // Network images stay blocked until WebViewPageClient.onPageFinished lifts the block, so
        // they begin loading only after the page finishes.
        webset.setBlockNetworkImage(true);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewPageClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));

        String resize = mComponent.getAttribute("resize");
        String scroll = mComponent.getAttribute("scroll");
        // Both attributes are off by default, and only the exact string "true" turns them on.
        if ("true".equals(resize)) {
            webset.setSupportZoom(true);
            webset.setBuiltInZoomControls(true);
        }
        if ("true".equals(scroll)) {
            webView.setHorizontalScrollbarOverlay(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
        }

        String url = mComponent.getSingleElementValue("src");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays a value passed to setValue before mComponent was available.
        if (pendingRunnable != null) {
            pendingRunnable.run();
        }

        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press was consumed by going back in the page history.
        boolean result = true;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        webView.stopLoading();
        webView.clearHistory();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example if the fragment is destroyed before onActivityCreated ran. That exception is
        // swallowed here.
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();

    }

    @Override
    public void setValue(Object value) {
        if (mComponent == null) {
            pendingRunnable = new WebViewValueRunnable(this, value);
        } else {
            loadContent(value);
        }
    }

    /**
     * -1 means no download is pending. WebViewPageClient sets this on enqueue and
     * WebViewDownloadReceiver resets it.
     */
    long downloadId = -1;
    private BroadcastReceiver downloadReceiver = new WebViewDownloadReceiver(this);

}
