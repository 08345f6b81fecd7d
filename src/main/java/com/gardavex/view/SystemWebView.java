/*
 * Wraps the platform WebView with JavaScript, DOM storage and multiple windows turned on, and
 * forwards its page and browser-chrome events to one PageListener. setPageListener replaces both
 * the WebViewClient and the WebChromeClient with forwarding adapters, so it has to run before page
 * events are expected, and calling it again swaps both. Each adapter passes its arguments straight
 * through and returns the listener's answer unchanged, except request-based interception, which
 * falls back to the platform default when the listener returns null.
 */
package com.gardavex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 系统内核 WebView，把页面事件交给 PageListener
 */
public class SystemWebView extends WebView implements WebViewBase {

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Multiple-window support lets pages ask for new windows, and those requests arrive
        // through onCreateWindow below.
        getSettings().setSupportMultipleWindows(true);
    }

    /**
     * Both anonymous clients capture the listener, so a null listener fails only when the first
     * event arrives.
     */
    public void setPageListener(final PageListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the engine the listener handled the URL and the page should
                // not load it, while false lets it load.
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // URL-only interception, where a null response lets the engine load the resource
                // itself.
                return listener.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = listener.shouldInterceptResourceRequest(view, request);
                // 未处理时按系统默认交给 shouldInterceptRequest(view, url)
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this four-argument error form is forwarded, and the request-based error
                // callback keeps the platform default.
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the listener keeps filePathCallback and must eventually
                // call it, with null if nothing was chosen.
                return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // When the listener returns true it must send resultMsg carrying the new WebView
                // for the window to open.
                return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100.
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the console message as handled by the listener.
                return listener.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return listener.onJsPrompt(view, url, message, defaultValue, result);
            }

            // For the JavaScript dialog callbacks, true means the listener shows its own dialog
            // and must confirm or cancel result, while false lets the engine show its default
            // dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return listener.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return listener.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return listener.onJsTimeout();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return listener.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The listener receives the full-screen view and must invoke callback when that
                // view is dismissed.
                listener.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                listener.onHideCustomView();
            }
        });
    }

    /**
     * 页面事件监听，由 WebViewController 实现
     */
    public interface PageListener {
        /**
         * Mirrors the client callbacks one to one, and request-based interception has its own name
         * so it can sit beside the URL form.
         */
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        WebResourceResponse shouldInterceptResourceRequest(WebView view, WebResourceRequest request);

        void onProgressChanged(WebView view, int progress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean onConsoleMessage(ConsoleMessage consoleMessage);

        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        boolean onJsAlert(WebView view, String url, String message, JsResult result);

        boolean onJsConfirm(WebView view, String url, String message, JsResult result);

        boolean onJsTimeout();

        boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }
}
