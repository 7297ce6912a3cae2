/*
 * Shows the activity's progress dialog while the auth page loads and closes it once progress
 * reaches 100. Both calls go through the hosting BaseActivity, and each is skipped while the
 * fragment is detached and getActivity would return null.
 */
package com.telvanex.framework.component.widget;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;

final class AuthChromeClient extends WebChromeClient {
    final AuthFragment fragment;

    AuthChromeClient(AuthFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // Every report below 100 calls showProgressDialog again, so the dialog stays up through
        // intermediate progress values.
        if (progress == 100) {
            if (fragment.isAdded()) {
                ((BaseActivity) fragment.getActivity()).closeProgressDialog();
                return;
            }
        } else {
            if (fragment.isAdded()) {
                ((BaseActivity) fragment.getActivity()).showProgressDialog(fragment.getString(R.string._txt_getting_data));
                return;
            }
        }
    }
}
