/*
 * Small view helpers: dp-to-pixel conversion with the system display density, status bar colouring
 * from a colour string, and image tinting.
 */
package com.gardavex.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 视图工具：dp 换算、状态栏颜色、图标着色
 */
public class ViewUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 4dp at density 2.625 is 10.5,
        // plus 0.5 gives 11px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static void setStatusBarColor(Activity activity, String color) {
        if (!TextUtils.isEmpty(color)) {
            // This flag must be set for setStatusBarColor to take effect; an empty or null colour
            // skips both steps.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setTint(ImageView imageView, int color) {
        imageView.setImageTintList(ColorStateList.valueOf(color));
    }
}
