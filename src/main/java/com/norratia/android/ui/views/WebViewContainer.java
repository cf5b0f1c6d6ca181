/*
 * Finds the child WebView by the webView resource id on every call, turns its JavaScript on once
 * the layout is inflated, and forwards loading and the client to it.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import sdk.ui.base.resources.StringResources;

/**
 * The view that holds a web screen's WebView (id webView), with JavaScript on.
 */
public class WebViewContainer extends FrameLayout {
    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getWebView().getSettings().setJavaScriptEnabled(true);
    }

    public WebView getWebView() {
        // A layout without that id yields null here, which every method then dereferences.
        return (WebView) findViewById(StringResources.getIdentifier("id", "webView"));
    }

    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    public void setWebViewClient(WebViewClient client) {
        getWebView().setWebViewClient(client);
    }
}
