/*
 * Turns a rightward swipe from the left edge into a back action: once initSlideBack has run, each
 * down records where the finger landed and whether it was near the edge, and the matching up calls
 * onSlideBack when the finger has moved far enough right.
 */
package com.gardavex.activity;

import android.view.MotionEvent;

import com.gardavex.view.ViewUtils;

/**
 * 支持从屏幕左边缘右滑返回的页面
 */
public class SlideBackActivity extends BaseActivity {

    private boolean slideBackEnabled;
    private boolean tracking;
    private float downX;

    protected void initSlideBack() {
        initBase();
        slideBackEnabled = true;
    }

    /**
     * 左边缘右滑时调用
     */
    protected void onSlideBack() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slideBackEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    // Only a down closer to the left edge than dpToPx(20) starts tracking.
                    tracking = downX < ViewUtils.dpToPx(20.0F);
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && ev.getX() - downX > ViewUtils.dpToPx(80.0F)) {
                        onSlideBack();
                        // 页面不再收到这次手势的抬起，免得它的滑动返回再退一页
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    tracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
