// Stand-in for QMUI's status bar helper (shrunk name c.i): translucent status bar, light and dark icon modes.
package com.qmuiteam.qmui.c;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public final class i {

    private i() {
    }

    /** Draws the content under a transparent status bar. */
    public static void a(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Light mode: dark status bar icons. */
    public static void b(Activity activity) {
        setLight(activity, true);
    }

    /** Dark mode: light status bar icons. */
    public static void c(Activity activity) {
        setLight(activity, false);
    }

    /**
     * This sets only the system flag. Real QMUI also has MIUI and Flyme specific calls for light
     * icons.
     */
    private static void setLight(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
