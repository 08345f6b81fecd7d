/*
 * Exposes a JavaScript object named app to pages in the given web view. Its open method moves the
 * action string to the UI thread and hands it to UrlOpener, with the activity as callback.
 */
package com.gardavex.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.gardavex.util.UrlOpener;
import com.gardavex.view.WebViewBase;

/**
 * 给网页注入 window.app：app.open(action) 把动作交给 UrlOpener（在主线程执行）
 */
public class JsInjector {

    public static void inject(final Activity activity, WebViewBase webView) {
        webView.addJavascriptInterface(new AppInterface(activity), "app");
    }

    /**
     * 网页可调用的对象（公开类，WebView 通过反射调用其方法）
     */
    public static class AppInterface {

        private final Activity activity;

        AppInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void open(final String action) {
            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast requires the activity to implement UrlOpener.Callback; otherwise a
                    // ClassCastException is thrown on the UI thread.
                    UrlOpener.open(action, (UrlOpener.Callback) activity);
                }
            });
        }
    }
}
