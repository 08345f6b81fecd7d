/*
 * Starts setup of the X5 browser core with the application context and logs whether the X5 core or
 * the system WebView will be used. A null activity does nothing.
 */
package com.gardavex.util;

import android.app.Activity;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 初始化 X5 内核
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        QbSdk.initX5Environment(activity.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d(TAG, "onViewInitFinished: x5 core " + (isX5 ? "loaded" : "not loaded, system WebView used"));
            }
        });
    }
}
