// Stand-in for QMUI's top bar: a FrameLayout with a back button on the left and a centred title.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class QMUITopBarLayout extends FrameLayout {

    private TextView title;

    public QMUITopBarLayout(Context context) {
        this(context, null);
    }

    public QMUITopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a back button at the left and returns it. */
    public ImageButton a() {
        ImageButton back = new ImageButton(getContext());
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setBackgroundColor(0);
        back.setContentDescription("back");
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        return back;
    }

    /** Sets the centred title and returns its view. */
    public TextView a(String text) {
        if (title == null) {
            title = new TextView(getContext());
            title.setTextSize(17);
            title.setSingleLine(true);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        title.setText(text);
        return title;
    }
}
