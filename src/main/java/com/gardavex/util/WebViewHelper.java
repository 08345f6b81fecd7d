/*
 * Holds one WebViewBase, fixed at construction, and returns it from getWebView.
 */
package com.gardavex.util;

import com.gardavex.view.WebViewBase;

/**
 * 持有当前使用的 WebView
 */
public class WebViewHelper {

    private final WebViewBase webView;

    public WebViewHelper(WebViewBase webView) {
        this.webView = webView;
    }

    public WebViewBase getWebView() {
        return webView;
    }
}
