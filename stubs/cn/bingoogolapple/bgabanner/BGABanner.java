// Stand-in for the BGABanner library's banner view: holds page views, shows one at a time, a horizontal
// swipe moves to the next/previous page and tells the ViewPager.e listener which page is selected.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {

    private final List<View> pages = new ArrayList<View>();
    private final int touchSlop;
    private ViewPager.e listener;
    private int current;
    private float downX;
    private float downY;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Replaces the pages; the first one is shown. */
    public void setData(List<View> views) {
        removeAllViews();
        pages.clear();
        pages.addAll(views);
        for (View page : pages) {
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        select(0);
    }

    /** Sets the listener and reports the page shown now as selected. */
    public void setOnPageChangeListener(ViewPager.e listener) {
        this.listener = listener;
        // This reports the current page at once, which the library's banner does not do when a
        // listener is set.
        if (listener != null && !pages.isEmpty()) {
            listener.b(current);
        }
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
        if (listener != null && !pages.isEmpty()) {
            listener.b(position);
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isHorizontalSwipe(ev)) {
                    int next = ev.getX() < downX ? current + 1 : current - 1;
                    if (next >= 0 && next < pages.size()) {
                        // The page switches at once, without the sliding animation of the
                        // ViewPager inside the library's banner.
                        select(next);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
