/*
 * Same shape as the system wrapper but built on the X5 SDK classes (com.tencent.smtt). The
 * constructor enables JavaScript, DOM storage and multiple windows, and setPageListener installs a
 * WebViewClient and a WebChromeClient that hand every event to one PageListener. Each forwarding
 * method passes its arguments straight through with no fallback, so a null interception answer
 * goes back to the engine as it is. The X5 types differ from the platform's, so this wrapper has
 * its own PageListener, and it shares the WebViewBase interface with the system wrapper.
 */
package com.gardavex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 内核 WebView，把页面事件交给 PageListener
 */
public class X5WebView extends WebView implements WebViewBase {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // These are the same settings as the system wrapper, and multiple windows route new-window
        // requests to onCreateWindow.
        getSettings().setSupportMultipleWindows(true);
    }

    /**
     * Both clients capture callback, and calling this again replaces both clients.
     */
    public void setPageListener(final PageListener callback) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True stops the engine from loading url itself.
                return callback.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return callback.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Unlike SystemWebView, this override does not fall back to the URL form when the
                // listener returns null.
                return callback.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this four-argument error form is forwarded.
                callback.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // A single-Uri file chooser request with the page's accept type and capture hint,
                // which the listener answers through valueCallback.
                callback.openFileChooser(valueCallback, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the listener keeps filePathCallback and will answer it,
                // with null if nothing was chosen.
                return callback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A true answer obliges the listener to send resultMsg carrying the new view.
                return callback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                callback.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress is a 0 to 100 percentage.
                callback.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // True marks the console message as handled.
                return callback.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // For the JavaScript dialog callbacks, true means the listener shows the dialog
                // and must settle result, while false leaves it to the engine.
                return callback.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return callback.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return callback.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return callback.onJsTimeout();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return callback.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // The custom-view callback type comes from IX5WebChromeClient, so this signature
                // differs from the system one.
                callback.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                // Called when the page leaves full screen, and the listener should remove the view
                // it was given.
                callback.onHideCustomView();
            }
        });
    }

    /**
     * 页面事件回调，由 WebPageController 实现
     */
    public interface PageListener {
        /**
         * ValueCallback is raw here, so the implementer has to know it carries a single Uri.
         */
        void openFileChooser(ValueCallback valueCallback, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView webView, String title);

        boolean shouldOverrideUrlLoading(WebView webView, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        /**
         * Both interception forms share one name here and are told apart by argument type.
         */
        WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest);

        void onProgressChanged(WebView view, int newProgress);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        boolean onConsoleMessage(ConsoleMessage consoleMessage);

        boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result);

        boolean onJsAlert(WebView webView, String url, String message, JsResult result);

        boolean onJsConfirm(WebView webView, String url, String message, JsResult result);

        boolean onJsTimeout();

        boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result);

        void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback);

        void onHideCustomView();
    }
}
