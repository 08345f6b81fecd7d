/*
 * Converts the configured sidebar width from dp to pixels, falling back to a fixed default.
 */
package com.gardavex.util;

import com.gardavex.model.AppConfig;
import com.gardavex.view.ViewUtils;

/**
 * 侧边栏宽度：配置的 dp 值（未配置时 280dp）换成像素
 */
public class DrawerUtils {

    private static final int DEFAULT_WIDTH_DP = 280;

    public static int getDrawerWidth(AppConfig config) {
        int widthDp = config == null ? 0 : config.getSideBarWidth();
        // Zero, a negative value or a null config all fall back; for example, 0 becomes 280dp,
        // which is 840px at density 3.
        if (widthDp <= 0) {
            widthDp = DEFAULT_WIDTH_DP;
        }
        return ViewUtils.dpToPx(widthDp);
    }
}
