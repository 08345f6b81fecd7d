/*
 * Rebuilds the bottom menu from the config's bottom menu items on every call. It clears the old
 * children and hides the bar when the config is null, the menu is switched off or the list is
 * empty. Otherwise it adds one equal-width vertical cell per item, holding an icon and a title.
 * Tapping a cell passes that item's link to UrlOpener with the activity as callback.
 */
package com.gardavex.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavex.model.AppConfig;
import com.gardavex.model.SideBarItem;
import com.gardavex.view.ViewUtils;

import java.util.List;

/**
 * 按配置生成底部菜单，每项点击后交给 UrlOpener
 */
public class BottomMenuUtils {

    public static void setup(final Activity activity, LinearLayout bottomMenu, AppConfig config) {
        // Clearing first makes a repeated call replace the items instead of appending to them.
        bottomMenu.removeAllViews();
        List<SideBarItem> items = config == null ? null : config.getBottomMenuItems();
        if (config == null || !config.isBottomMenuShown() || items == null || items.isEmpty()) {
            bottomMenu.setVisibility(View.GONE);
            return;
        }
        bottomMenu.setOrientation(LinearLayout.HORIZONTAL);
        for (final SideBarItem item : items) {
            LinearLayout itemView = new LinearLayout(activity);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            int padding = ViewUtils.dpToPx(4);
            itemView.setPadding(0, padding, 0, padding);

            ImageView iconView = new ImageView(activity);
            if (item.getIcon() != null) {
                // Looks the icon name up as a drawable in the app package; 0 means there is no
                // such drawable, and the icon view then stays empty but still takes its 24dp slot.
                int resId = activity.getResources().getIdentifier(item.getIcon(), "drawable", activity.getPackageName());
                if (resId != 0) {
                    iconView.setImageResource(resId);
                }
            }
            int iconSize = ViewUtils.dpToPx(24);
            itemView.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView titleView = new TextView(activity);
            titleView.setText(item.getTitle());
            titleView.setTextSize(12);
            titleView.setGravity(Gravity.CENTER);
            itemView.addView(titleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the activity to implement UrlOpener.Callback.
                    UrlOpener.open(item.getLink(), (UrlOpener.Callback) activity);
                }
            });
            // A width of 0 with weight 1 splits the bar evenly; with four items, each cell gets a
            // quarter of the width.
            bottomMenu.addView(itemView, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        bottomMenu.setVisibility(View.VISIBLE);
    }
}
