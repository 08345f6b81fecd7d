/*
 * Draws the remaining seconds as text centred in the view and counts them down once a second on
 * the view's own message queue. start posts the first tick, and each tick decrements, redraws and
 * reposts itself while time remains, then calls the listener at zero. Detaching from the window
 * drops any pending tick.
 */
package com.gardavex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 启动页倒计时：每秒减一，到零时回调 onFinish()
 */
public class CountDownView extends View {

    private int countdownTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CountDownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 3 seconds the ticks show 2s, 1s and 0s, and onFinish runs on the third tick,
            // three seconds after start.
            countdownTime--;
            invalidate();
            if (countdownTime > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ViewUtils.dpToPx(14.0F));
    }

    public void setCountdownTime(int seconds) {
        countdownTime = seconds;
    }

    public void setCountdownColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing first keeps repeated start calls from running two tick chains.
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically.
        canvas.drawText(countdownTime + "s", getWidth() / 2F, getHeight() / 2F - (paint.ascent() + paint.descent()) / 2F, paint);
    }

    public interface CountDownListener {
        void onFinish();
    }
}
