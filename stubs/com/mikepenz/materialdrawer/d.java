// Stand-in for MaterialDrawer's DrawerBuilder (shrunk name d): collects the options, e() builds the drawer.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.view.View;

public class d {

    private Activity activity;
    private View view;
    private int widthPx;
    private boolean translucentStatusBar;
    private boolean closeOnOutsideTouch;
    private boolean dimBehind;

    public d a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The panel is drawn under a translucent status bar (else it starts below it). */
    public d c(boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
        return this;
    }

    /** Panel width in pixels (0 or less: full width). */
    public d b(int widthPx) {
        this.widthPx = widthPx;
        return this;
    }

    /** The view shown in the panel. */
    public d a(View view) {
        this.view = view;
        return this;
    }

    /** Touching outside the open panel closes it. */
    public d d(boolean closeOnOutsideTouch) {
        this.closeOnOutsideTouch = closeOnOutsideTouch;
        return this;
    }

    /** Dims the page behind the open panel. */
    public d e(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    /** Builds the drawer into the activity's content (closed). */
    public c e() {
        return new c(activity, view, widthPx, translucentStatusBar, closeOnOutsideTouch, dimBehind);
    }
}
