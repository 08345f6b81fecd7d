/*
 * Drives a web view's lifecycle by reflection, so any class with public no-argument methods of the
 * given names works. callMethod looks the method up and invokes it, logging instead of throwing on
 * failure. release detaches the view from its parent and then calls destroy.
 */
package com.gardavex.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Method;

/**
 * WebView 生命周期：按名调用无参方法（onResume/onPause），以及移除并销毁
 */
public class WebViewLifecycle {

    private static final String TAG = "WebViewLifecycle";

    public static void callMethod(Object webView, String methodName) {
        if (webView == null || methodName == null) {
            return;
        }
        try {
            // getMethod finds only public methods, including inherited ones; a method that takes
            // arguments counts as missing.
            Method method = webView.getClass().getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "callMethod: no method " + methodName);
        } catch (Exception e) {
            // Exceptions thrown inside the invoked method arrive wrapped and are logged, not
            // rethrown.
            Log.e(TAG, "callMethod: " + methodName + " failed", e);
        }
    }

    public static void release(Object webView) {
        if (webView == null) {
            return;
        }
        // Detaching first means the view is no longer in the hierarchy when destroy runs; objects
        // that are not views skip this step.
        if (webView instanceof View) {
            ViewParent parent = ((View) webView).getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((View) webView);
            }
        }
        callMethod(webView, "destroy");
    }
}
