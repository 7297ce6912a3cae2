/*
 * Holds a value for WeWebView until the fragment is ready. run passes it to loadContent, and
 * onActivityCreated invokes it for values set before the component existed.
 */
package com.telvanex.framework.component;

final class WebViewValueRunnable implements Runnable {

    final WeWebView webView;
    final Object value;

    WebViewValueRunnable(WeWebView webView, Object value) {
        this.webView = webView;
        this.value = value;
    }

    @Override
    public final void run() {
        webView.loadContent(value);
    }

}
