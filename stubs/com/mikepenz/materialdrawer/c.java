// Stand-in for MaterialDrawer's Drawer (shrunk name c): a side panel laid over the activity's content,
// shown by b(), hidden by c(); d() tells whether it is open.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opening and closing only switch the overlay's visibility, with no slide animation and no edge
 * swipe, unlike MaterialDrawer, whose drawer is built on DrawerLayout.
 */
public class c {

    private final FrameLayout overlay;

    c(Activity activity, View view, int widthPx, boolean translucentStatusBar, boolean closeOnOutsideTouch, boolean dimBehind) {
        overlay = new FrameLayout(activity);
        overlay.setVisibility(View.GONE);

        View shade = new View(activity);
        shade.setClickable(true); // the page behind gets no touches while open
        if (dimBehind) {
            shade.setBackgroundColor(0x99000000);
        }
        if (closeOnOutsideTouch) {
            shade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    c();
                }
            });
        }
        overlay.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout panel = new FrameLayout(activity);
        panel.setClickable(true);
        panel.setBackgroundColor(Color.WHITE);
        if (!translucentStatusBar) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            panel.setPadding(0, id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        if (view != null) {
            panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.addView(panel, new FrameLayout.LayoutParams(widthPx > 0 ? widthPx : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Opens the drawer. */
    public void b() {
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
    }

    /** Closes the drawer. */
    public void c() {
        overlay.setVisibility(View.GONE);
    }

    /** Whether the drawer is open. */
    public boolean d() {
        return overlay.getVisibility() == View.VISIBLE;
    }
}
