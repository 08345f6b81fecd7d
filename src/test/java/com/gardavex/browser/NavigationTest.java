/*
 * Robolectric tests of navigation in MainActivity for both engines: the back key under each
 * backMode, child windows opened through onCreateWindow, pull to refresh, horizontal swipes
 * through history, and hiding of the bottom menu. Pages are given fake history with the shadow's
 * pushEntryToHistory, so back and forward move between known addresses. Gestures are synthetic
 * MotionEvent sequences built by swipe, which idles the main looper afterwards so work posted by
 * the gesture has run before the assertions.
 */
package com.gardavex.browser;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardavex.AppSetup;
import com.gardavex.activity.MainActivity;
import com.gwaqw.qhqhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back, child windows, pull to refresh, swipes and the bottom menu, in both engines. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The start address that closing a child window reloads in the main page.
     */
    private static final String START = "https://www.example.com/";

    /**
     * `more` must be empty or begin with a comma, since it is appended straight after the type
     * number.
     */
    private MainActivity open(int type, String more) {
        return AppSetup.main("{\"webViewType\":" + type + more + "}").get();
    }

    /** The visible page with these addresses pushed to its history (the last is the current one). */
    private WebView history(MainActivity activity, String... urls) {
        // Entries are pushed in the order given, so the page's getUrl() ends up returning the last
        // one.
        WebView page = AppSetup.page(activity);
        for (String url : urls) {
            shadowOf(page).pushEntryToHistory(url);
        }
        return page;
    }

    /** A finger going down at one point, moving and going up at another. */
    private static void swipe(View target, float x0, float y0, float x1, float y1) {
        // All three events share down time 0 and are 50 ms apart. The move event sits at the
        // midpoint, so a swipe from (50,300) to (200,300) passes through (125,300).
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backStepsOverRepeatsThenFollowsBackMode() throws InterruptedException {
        // With history a, b, b the first back press skips the repeated b and lands on a without
        // finishing. The second press, with no earlier entry, falls to backMode 0 and finishes the
        // activity.
        for (int type = 0; type < 2; type++) {
            MainActivity activity = open(type, ",\"backMode\":0");
            WebView page = history(activity, "http://a/", "http://b/", "http://b/");
            activity.onBackPressed();
            assertEquals("http://a/", page.getUrl());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
        MainActivity activity = open(0, ",\"backMode\":1");
        activity.onBackPressed();
        assertEquals("连点两次退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(600); // the app reads the wall clock
        // After 600 ms this press counts as a new first press and does not finish, so the
        // double-press window is shorter than 600 ms. The next press follows at once and does
        // finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(0, ",\"backMode\":2");
        // Cancel is tried first, so the activity is still alive when the same dialog is reopened
        // and confirmed.
        for (String button : new String[] {"取消", "确认"}) {
            activity.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View view = dialog.getButton(button.equals("取消") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
            assertEquals(button, ((TextView) view).getText().toString());
            view.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            assertEquals(button.equals("确认"), activity.isFinishing());
        }
    }

    @Test
    public void childWindowOpensGoesBackAndCloses() {
        // The container holds two views before any child window, so a count of 2 means the child
        // was removed and 3 means it is present.
        for (int type = 0; type < 2; type++) {
            MainActivity activity = open(type, "");
            ViewGroup container = activity.findViewById(R.id.WebViewLayout);
            WebView page = AppSetup.page(activity);
            // back inside the child, then back removes it
            WebView child = createWindow(page, container);
            // Two entries give the child a step back; the first back press uses it, and the
            // second, with nothing left, removes the child.
            shadowOf(child).pushEntryToHistory("http://c/1");
            shadowOf(child).pushEntryToHistory("http://c/2");
            activity.onBackPressed();
            assertEquals("http://c/1", child.getUrl());
            activity.onBackPressed();
            assertEquals(2, container.getChildCount());
            // the close button and @home remove it and reload the start address
            for (int button : new int[] {R.id.leftSecondImageView, R.id.leftFirstImageView}) {
                createWindow(page, container);
                // Loading elsewhere first means the START assertion can pass only if the button
                // loads the start address again.
                page.loadUrl("http://a/");
                activity.findViewById(button).performClick();
                assertEquals(2, container.getChildCount());
                assertEquals(START, shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    /** The page asks for a new window, as the engine does; returns the child's page. */
    private static WebView createWindow(WebView page, ViewGroup container) {
        // The message targets the main looper. onCreateWindow is expected to fill the transport
        // and send the message, and idling delivers it before the container is checked.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = page.new WebViewTransport();
        message.obj = transport;
        assertTrue(AppSetup.chrome(page).onCreateWindow(page, false, true, message));
        ShadowLooper.idleMainLooper();
        assertEquals(3, container.getChildCount());
        View child = container.getChildAt(2);
        // Engine 1 adds an X5 WebView wrapper, whose getView() holds the platform page. The
        // transport must carry that same page instance.
        WebView childPage = child instanceof WebView ? (WebView) child
                : (WebView) ((com.tencent.smtt.sdk.WebView) child).getView();
        assertSame(childPage, transport.getWebView());
        return childPage;
    }

    @Test
    public void pullDownReloadsAndProgressStopsSpinner() {
        for (int type = 0; type < 2; type++) {
            MainActivity activity = open(type, "");
            WebView page = history(activity, "http://a/");
            swipe(activity.getWindow().getDecorView(), 150, 150, 150, 400);
            assertEquals("http://a/", shadowOf(page).getLastLoadedUrl());
            assertTrue(activity.swipeRefreshLayout.isRefreshing());
            AppSetup.chrome(page).onProgressChanged(page, 100);
            assertFalse(activity.swipeRefreshLayout.isRefreshing());
        }
    }

    @Test
    public void swipesGoBackAndForwardAndUpLetsNavigationThrough() {
        for (int type = 0; type < 2; type++) {
            MainActivity activity = open(type, "");
            WebView page = history(activity, "http://a/", "http://b/", "http://c/");
            // Before any finger-up the client claims the navigation (returns true). After the
            // swipe's up event it returns false and lets the page load it.
            assertTrue(AppSetup.client(page).shouldOverrideUrlLoading(page, "http://d/"));
            // A swipe right of 150 px goes back from c to b, and the swipe left below goes forward
            // to c again.
            swipe(page, 50, 300, 200, 300);
            assertEquals("http://b/", page.getUrl());
            assertFalse(AppSetup.client(page).shouldOverrideUrlLoading(page, "http://d/"));
            swipe(page, 200, 300, 50, 300);
            assertEquals("http://c/", page.getUrl());
            // from the left edge of the screen, over the page: the window hands each event to the activity,
            // then down the views; the page's sized container passes on what reaches it (the page stays 0x0 here)
            activity.findViewById(R.id.WebViewLayout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    page.dispatchTouchEvent(event);
                    return true;
                }
            });
            // Starts 4 px from the left edge and moves 216 px right over the page, which must take
            // the page back from c to b.
            swipe(activity.getWindow().getDecorView(), 4, 300, 220, 300);
            assertEquals("http://b/", page.getUrl());
        }
    }

    @Test
    public void bottomMenuHidesForKeyboardAndLandscape() {
        // Uses the default config. The root's own size is taken as the full-height reference.
        ActivityController<MainActivity> controller = AppSetup.main("{}");
        MainActivity activity = controller.get();
        View root = activity.findViewById(R.id.activity_main);
        int w = root.getWidth();
        int h = root.getHeight();
        assertEquals(View.VISIBLE, activity.bottomMenu.getVisibility());
        // Halving the root's height, as an open keyboard would, hides the menu; restoring the
        // height shows it again.
        root.layout(0, 0, w, h / 2);
        assertEquals(View.GONE, activity.bottomMenu.getVisibility());
        root.layout(0, 0, w, h);
        assertEquals(View.VISIBLE, activity.bottomMenu.getVisibility());
        // Changing qualifiers alone does nothing until configurationChange() delivers it to the
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.bottomMenu.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.bottomMenu.getVisibility());
    }
}
