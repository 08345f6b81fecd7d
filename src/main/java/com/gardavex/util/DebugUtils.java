/*
 * Debug helpers. isDebugEnabled reads the debuggable bit from the application info. showDebugInfo
 * builds a multi-line message with the package name, version name and code, web engine type and
 * configured URL, and shows it in a dialog. A null context makes the check return false and the
 * dialog method return without effect.
 */
package com.gardavex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gardavex.MainApplication;
import com.gardavex.model.AppConfig;

/**
 * 调试：是否可调试，以及显示包名、版本、内核、首页地址
 */
public class DebugUtils {

    public static boolean isDebugEnabled(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Masking keeps only the debuggable bit, so other flags in the field do not affect the
        // result.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showDebugInfo(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        String packageName = context.getPackageName();
        message.append("包名：").append(packageName).append('\n');
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            message.append("版本：").append(packageInfo.versionName)
                    .append(" (").append(packageInfo.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            message.append("版本：未知\n");
        }
        AppConfig config = MainApplication.getConfig();
        if (config != null) {
            // Only webViewType 1 is labelled X5; every other value is labelled as the system
            // WebView.
            message.append("内核：").append(config.getWebViewType() == 1 ? "X5" : "系统WebView").append('\n');
            message.append("首页：").append(config.getUrl());
        } else {
            message.append("配置：未加载");
        }
        // The OK button has no listener and only closes the dialog; a dialog needs an activity
        // context to be shown.
        new AlertDialog.Builder(context)
                .setTitle("调试信息")
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
