package com.gardavex.view;

/**
 * 两种内核 WebView 的共同接口
 */
public interface WebViewBase {
    void addJavascriptInterface(Object object, String name);
}
