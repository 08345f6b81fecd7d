/*
 * Routes a configured action string to a Callback. After trimming, an exact @-keyword calls the
 * matching callback method, an http or https address is loaded in the app, and any other text
 * containing :// is handed to openUrl. Unknown @-keywords and text without a scheme do nothing.
 */
package com.gardavex.util;

import android.text.TextUtils;

/**
 * 执行配置里的动作：@home、@back 等内部动作，http(s) 网址，或其他 scheme 的外部地址
 */
public class UrlOpener {

    /**
     * 动作的执行者（MainActivity）
     */
    public interface Callback {
        void onHomeRequested();

        void goForward();

        void onBackRequested();

        /** 重新加载当前页 */
        void onRefreshRequested();

        void onExitRequested();

        void startScanner();

        void openUrl(String url);

        void toggleSideBar();

        void loadUrl(String url);

        void share(ShareUtils.ShareType shareType);

        void clearCacheAndCookies();
    }

    public static void open(String action, Callback callback) {
        if (TextUtils.isEmpty(action) || callback == null) {
            return;
        }
        // Trimming first means " @home " still matches, but keyword matching stays case-sensitive,
        // so "@Home" does nothing.
        action = action.trim();
        if (action.startsWith("@")) {
            if ("@home".equals(action)) {
                callback.onHomeRequested();
            } else if ("@back".equals(action)) {
                callback.onBackRequested();
            } else if ("@forward".equals(action)) {
                callback.goForward();
            } else if ("@refresh".equals(action)) {
                callback.onRefreshRequested();
            } else if ("@share".equals(action)) {
                // @share always asks for the SYSTEM share type.
                callback.share(ShareUtils.ShareType.SYSTEM);
            } else if ("@scan".equals(action)) {
                callback.startScanner();
            } else if ("@sidebar".equals(action)) {
                callback.toggleSideBar();
            } else if ("@clearCache".equals(action)) {
                callback.clearCacheAndCookies();
            } else if ("@exit".equals(action)) {
                callback.onExitRequested();
            }
            return;
        }
        String lower = action.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            callback.loadUrl(action);
        } else if (action.contains("://")) {
            callback.openUrl(action);
        }
    }
}
