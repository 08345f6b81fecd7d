/*
 * Hides the status bar using both the window fullscreen flag and the decor view's fullscreen
 * system UI bit.
 */
package com.gardavex.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏：隐藏状态栏
 */
public class FullScreenUtils {

    public static void apply(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        // ORs the bit in, so any other system UI flags already set are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
