/*
 * Drives the launch path under Robolectric with a virtual main-looper clock. The splash screen
 * waits or counts down, then starts either the guide or the main screen, and the guide pages
 * through its banner by fake swipes until the enter button or the last page leads on. Each test
 * reads the next started activity's class name instead of running it, except the start-to-main
 * test, which builds every screen from the intent the previous one produced. Config keys are
 * changed through AppSetup before a screen is built.
 */
package com.gardavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gardavex.AppSetup;
import com.gardavex.MainApplication;
import com.gwaqw.qhqhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Splash screen, first-run guide, and the start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * These are compared against intent component class names, so they must be fully qualified.
     */
    private static final String GUIDE = GuideActivity.class.getName();
    private static final String MAIN = MainActivity.class.getName();

    @Test
    public void startGoesThroughGuideToMainWithConfiguredUrl() {
        ActivityController<SplashActivity> splash = buildActivity(SplashActivity.class).setup();
        // 10 s of virtual time covers the default splash wait.
        idle(10000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.destroy();
        assertEquals(GUIDE, next.getComponent().getClassName());
        GuideActivity guide = buildActivity(GuideActivity.class, next).setup().get();
        View banner = guide.findViewById(R.id.banner_guide_content);
        // Two leftward swipes move from the first to the third guide page, where the enter button
        // shows.
        swipe(banner, 400, 50);
        swipe(banner, 400, 50);
        guide.findViewById(R.id.btn_guide_enter).performClick();
        MainActivity main = buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // The main screen loads exactly the configured url, whichever engine view is visible.
        assertEquals(MainApplication.getConfig().getUrl(), shadowOf(AppSetup.page(main)).getLastLoadedUrl());
    }

    @Test
    public void splashCountsDownOrGoesOnWhenTapped() {
        // Both webViewType values, 0 and 1, must give the same countdown and colour.
        for (int type = 0; type <= 1; type++) {
            ActivityController<SplashActivity> splash = splash("{\"webViewType\":" + type + "}");
            assertEquals(View.VISIBLE, splash.get().findViewById(R.id.countdownView).getVisibility());
            assertEquals(Color.parseColor("#2f8fe7"), splash.get().getWindow().getStatusBarColor());
            // The move happens between 2.9 s and 3.1 s, so the countdown lasts about three
            // seconds.
            idle(2900);
            assertNull(next(splash.get()));
            idle(200);
            assertEquals(GUIDE, next(splash.get()));
            splash.destroy();
        }
        ActivityController<SplashActivity> splash = splash("{}");
        // Tapping the countdown skips the wait and moves on at once.
        splash.get().findViewById(R.id.countdownView).performClick();
        assertEquals(GUIDE, next(splash.get()));
        splash.destroy();
    }

    @Test
    public void noCountdownWaits1500msAndNoGuideGoesToMain() {
        ActivityController<SplashActivity> splash = splash("{\"countdownShown\":false,\"guidePageCount\":0}");
        // Without a countdown the splash waits between 1.4 s and 1.6 s, and with no guide pages it
        // goes straight to main.
        idle(1400);
        assertNull(next(splash.get()));
        idle(200);
        assertEquals(MAIN, next(splash.get()));
        splash.destroy();
        splash = splash("{\"countdownShown\":false,\"guidePageCount\":0}");
        // Leaving the splash before the wait ends must cancel the pending move.
        splash.get().onBackPressed(); // the user leaves the splash
        idle(1600);
        assertNull(next(splash.get()));
        splash.destroy();
    }

    @Test
    public void guideShowsPagesAndEnterButtonOnLastPage() {
        AppSetup.config("{\"guideBackgroundColor\":\"#112233\",\"guideButtonColor\":\"#445566\"}");
        GuideActivity guide = buildActivity(GuideActivity.class).setup().get();
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) guide.findViewById(R.id.rootView).getBackground()).getColor());
        assertTrue((guide.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        ViewGroup banner = guide.findViewById(R.id.banner_guide_content);
        Button enter = guide.findViewById(R.id.btn_guide_enter);
        assertEquals(3, banner.getChildCount());
        int[] pages = {R.drawable.guide0, R.drawable.guide1, R.drawable.guide2};
        for (int i = 0; i < 3; i++) {
            assertEquals(pages[i], shadowOf(((ImageView) banner.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        swipe(banner, 400, 50);
        assertEquals(View.GONE, enter.getVisibility());
        swipe(banner, 400, 50);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(Color.parseColor("#445566"), enter.getCurrentTextColor());
        // Swiping back to the right hides the enter button again.
        swipe(banner, 50, 400);
        assertEquals(View.GONE, enter.getVisibility());
    }

    @Test
    public void lastPageEndsGuideAndNextLaunchSkipsIt() {
        AppSetup.config("{\"guidePageCount\":1,\"guideButtonShown\":false}");
        GuideActivity guide = buildActivity(GuideActivity.class).setup().get();
        // With the button hidden, tapping the single page is the way out of the guide.
        assertEquals(View.GONE, guide.findViewById(R.id.btn_guide_enter).getVisibility());
        ((ViewGroup) guide.findViewById(R.id.banner_guide_content)).getChildAt(0).performClick();
        assertEquals(MAIN, next(guide));
        // Finishing the guide is remembered, so a new splash now goes to main instead of the
        // guide.
        ActivityController<SplashActivity> splash = buildActivity(SplashActivity.class).setup();
        idle(10000);
        assertEquals(MAIN, next(splash.get()));
        splash.destroy();
    }

    private static ActivityController<SplashActivity> splash(String overrides) {
        AppSetup.config(overrides);
        return buildActivity(SplashActivity.class).setup();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Advances the main looper's virtual clock and runs everything due within millis.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void swipe(View view, float fromX, float toX) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends down, move and up at event times 0, 1 and 2 ms and y = 100, with move and up
            // at toX, so 400 to 50 is a 350-pixel leftward drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], i == 0 ? fromX : toX, 100, 0));
        }
    }
}
