/*
 * Layout that infers the soft keyboard appearing and disappearing from changes in its own height,
 * and reports them to a single listener.
 */
package com.gardavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据自身高度的变化报告软键盘的弹出与收起
 */
public class KeyboardChangeLayout extends LinearLayout {

    private OnKeyboardListener listener;

    public KeyboardChangeLayout(Context context) {
        this(context, null);
    }

    public KeyboardChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 宽度不变、高度变化超过四分之一时视为键盘弹出或收起
        if (listener == null || oldh == 0 || w != oldw) {
            // An oldh of 0 is the first layout after creation, not a resize, and a width change is
            // treated as rotation or resizing.
            return;
        }
        // Example: a height of 2000 dropping to 1200 falls by 800, which is more than 500, so the
        // keyboard counts as shown. Going back from 1200 to 2000 rises by 800, more than 2000/4 =
        // 500, so it counts as hidden; the hide threshold uses the new height.
        if (oldh - h > oldh / 4) {
            listener.onKeyboardShown();
        } else if (h - oldh > h / 4) {
            listener.onKeyboardHidden();
        }
    }

    public interface OnKeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
