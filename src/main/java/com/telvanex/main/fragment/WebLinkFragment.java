/*
 * Shows the page named by the activity intent's "link" extra in a WebView, titled from "key_title"
 * in the default header. A WebViewClient keeps ordinary navigation inside this WebView but opens
 * any URL ending in "#we:target" in a new WebLinkActivity and finishes this one. A WebChromeClient
 * shows the host activity's progress dialog while a page loads and closes it at 100 percent.
 * Network images are blocked while loading and unblocked in onPageFinished. The header back button
 * and the system back both step back through the WebView history first.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.activity.WebLinkActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;

public class WebLinkFragment extends WeWidget {
    private WebView webLink;
    private ImageButton btnTop;
    private String titleName;
    private TextView lblTitle;

    /**
     * Every progress value below 100 re-shows the dialog; isAdded skips the call once the fragment
     * is detached, and the host activity must be a BaseActivity for the cast.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            } else {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_page_loading));
                }
            }
        }
    };

    /**
     * url
     * 以#we:target结尾的链接在新窗口中打开
     */
    private String url;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.endsWith("#we:target")) {
                Intent intent = new Intent(getActivity(), WebLinkActivity.class);
                // When the current intent has extras they are all copied first, then link is
                // overwritten with the stripped URL.
                if (getActivity().getIntent().getExtras() != null) {
                    intent.putExtras(getActivity().getIntent());
                    intent.putExtra("link", url.replaceAll("#we:target", ""));
                } else {
                    intent.putExtra("link", url.replaceAll("#we:target", ""));
                }
                startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                getActivity().finish();
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches keeps the WebView from loading by itself, so the
            // else branch loads the URL explicitly.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lifts the image block set in initView once the page has finished.
            webLink.getSettings().setBlockNetworkImage(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleName = getActivity().getIntent().getStringExtra(
                "key_title");
        // initView and initHeader read url and titleName from these fields.
        url = getActivity().getIntent().getStringExtra("link");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webLink != null) {
            webLink.stopLoading();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        // An empty or null url leaves webLink null and loads nothing; onDestroy and both back
        // handlers check for that.
        if (!WeUtils.isEmptyOrNull(url)) {
            webLink = (WebView) findViewById(R.id.webLink);
            webLink.setWebViewClient(webViewClient);
            webLink.setWebChromeClient(chromeClient);

            WebSettings ws = webLink.getSettings();
            ws.setDefaultTextEncodingName("utf-8");
            ws.setSupportZoom(false);
            ws.setBuiltInZoomControls(false);
            ws.setJavaScriptEnabled(true);
            ws.setPluginState(WebSettings.PluginState.ON);
            ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
            ws.setBlockNetworkImage(true);//阻止图片加载

            // Starting with Android 5.0 (API level 21) the WebView blocks
            // mixed content by default, so keep it blocked explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webLink.loadUrl(url);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_microaccount_weblink;
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The title and back behaviour are set only when genHeader reports the default header.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            lblTitle = defaultHeader.getTitle();
            lblTitle.setText(titleName);
            defaultHeader.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webLink != null && webLink.canGoBack()) {
                        webLink.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    private void dealImageFile(String url) {
        if (url != null && url.contains("getfile") && TextUtils.isEmpty(WeUtils.getFileExt(url.substring(url.lastIndexOf("/"))))) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView went back a page; false means the press is not consumed
        // here.
        super.onBackPressed();
        if (webLink != null && webLink.canGoBack()) {
            webLink.goBack();
            return true;
        }
        return false;
    }
}
