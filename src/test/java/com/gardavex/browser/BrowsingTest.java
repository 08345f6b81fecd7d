/*
 * Robolectric tests that build MainActivity from a JSON config through AppSetup.main and check
 * what the user sees in each engine: which page view is shown, toolbar and status bar styling, the
 * loading view and progress bar, retry, cache clearing, the debug dialog, lifecycle forwarding,
 * error and offline screens, and a start address fetched over HTTP. Each test opens fresh
 * activities and reaches the visible page with AppSetup.page. It then calls that page's client or
 * chrome callbacks directly, in the order an engine would call them. Timed behaviour is driven by
 * idling the main looper for set durations.
 */
package com.gardavex.browser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.MainApplication;
import com.gardavex.activity.MainActivity;
import com.gwaqw.qhqhw.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import static com.gardavex.AppSetup.chrome;
import static com.gardavex.AppSetup.client;
import static com.gardavex.AppSetup.config;
import static com.gardavex.AppSetup.main;
import static com.gardavex.AppSetup.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the configured site in both engines, webViewType 0 (system) and 1 (X5). */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * The address the activity loads at start when the config names no address of its own.
     * Assertions compare the page's last loaded address with it.
     */
    private static final String URL = "https://www.example.com/";

    /**
     * Builds the config by plain concatenation, so `more` must be empty or begin with a comma. For
     * example, open(1, ",\"a\":true") gives {"webViewType":1,"a":true}. get() returns the activity
     * that the controller from AppSetup.main created.
     */
    private static MainActivity open(int type, String more) {
        return main("{\"webViewType\":" + type + more + "}").get();
    }

    /**
     * Returns a View visibility constant. Throws a NullPointerException if the id is not in the
     * activity's layout.
     */
    private static int shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Type 0 turns on the toolbar, fullScreen and immersiveStatusBar and uses statusBarTextMode 0.
     * Type 1 turns all three off and uses mode 1. One loop therefore checks both settings of each
     * flag, and `on` gives the expected value.
     */
    @Test
    public void mainScreen() {
        for (int type = 0; type <= 1; type++) {
            boolean on = type == 0;
            MainActivity a = open(type, ",\"toolbarShown\":" + on + ",\"toolbarColor\":\"#112233\",\"title\":\"Shop\""
                    + ",\"titleColor\":\"#445566\",\"statusBarColor\":\"#778899\",\"statusBarTextMode\":" + type
                    + ",\"fullScreen\":" + on + ",\"immersiveStatusBar\":" + on);
            // Engine 0 shows R.id.mswebview and engine 1 shows R.id.webview; the other view must
            // be GONE, not merely invisible.
            assertEquals(View.VISIBLE, shown(a, on ? R.id.mswebview : R.id.webview));
            assertEquals(View.GONE, shown(a, on ? R.id.webview : R.id.mswebview));
            assertEquals(URL, shadowOf(page(a)).getLastLoadedUrl());
            View bar = a.findViewById(R.id.activity_main_toolbar);
            assertEquals(on ? View.VISIBLE : View.GONE, bar.getVisibility());
            assertEquals(Color.parseColor("#112233"), ((ColorDrawable) bar.getBackground()).getColor());
            assertEquals("Shop", a.titleTextView.getText().toString());
            assertEquals(Color.parseColor("#445566"), a.titleTextView.getCurrentTextColor());
            assertEquals(Color.parseColor("#778899"), ((ColorDrawable) a.findViewById(R.id.activity_main).getBackground()).getColor());
            int ui = a.getWindow().getDecorView().getSystemUiVisibility();
            // statusBarTextMode 1 (type 1 here) sets the light status bar flag, and mode 0 leaves
            // it clear.
            assertEquals(!on, (ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
            assertEquals(on, (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // With immersiveStatusBar on, the content root's first child does not fit system
            // windows; with it off, it does.
            assertEquals(!on, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
        }
    }

    /**
     * The first activity is hidden by onPageStarted followed by onPageFinished. The second gets no
     * callbacks, so only the timer can hide it. After 2900 ms it is still visible, and after 3100
     * ms in total it is gone, so the timeout lies between the two.
     */
    @Test
    public void loadingViewHidesWhenPageFinishesOrAfterThreeSeconds() {
        for (int type = 0; type <= 1; type++) {
            MainActivity a = open(type, "");
            WebView page = page(a);
            assertEquals(View.VISIBLE, shown(a, R.id.loading_view));
            client(page).onPageStarted(page, URL, null);
            client(page).onPageFinished(page, URL);
            assertEquals(View.GONE, shown(a, R.id.loading_view));
            a = open(type, "");
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(View.VISIBLE, shown(a, R.id.loading_view));
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(View.GONE, shown(a, R.id.loading_view));
        }
    }

    /**
     * progressBarStyle 1 with loadingViewMode 1 uses the thin bar instead of the loading view. The
     * bar's progress drawable is a ClipDrawable around a ColorDrawable in progressColor. Progress
     * 40 shows the bar at 40, and progress 100 hides it.
     */
    @Test
    public void progressBarFollowsProgressInItsColour() {
        for (int type = 0; type <= 1; type++) {
            MainActivity a = open(type, ",\"progressBarStyle\":1,\"progressColor\":\"#ff0000\",\"loadingViewMode\":1");
            WebView page = page(a);
            ProgressBar bar = a.progressBar;
            assertFalse(a.loadingView.isShown());
            assertEquals(Color.RED, ((ColorDrawable) ((ClipDrawable) bar.getProgressDrawable()).getDrawable()).getColor());
            chrome(page).onProgressChanged(page, 40);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(40, bar.getProgress());
            chrome(page).onProgressChanged(page, 100);
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    /**
     * After loadUrl the last loaded address is elsewhere. The assertion holds only if retry loads
     * the start address anew rather than reloading the last one.
     */
    @Test
    public void retryWithNoPageLoadsTheStartAddress() {
        for (int type = 0; type <= 1; type++) {
            MainActivity a = open(type, "");
            page(a).loadUrl("http://elsewhere.example/");
            a.findViewById(R.id.web_view_retry_button).performClick();
            assertEquals(URL, shadowOf(page(a)).getLastLoadedUrl());
        }
    }

    @Test
    public void clearCacheOnStart() {
        for (int type = 0; type <= 1; type++) {
            // The cookie is set before the activity exists, so its absence afterwards shows the
            // start-up clearing removed it.
            CookieManager.getInstance().setCookie(URL, "a=1");
            MainActivity a = open(type, ",\"clearCacheOnStart\":true");
            assertNull(CookieManager.getInstance().getCookie(URL));
            assertTrue(shadowOf(page(a)).wasClearCacheCalled());
        }
    }

    @Test
    public void debugInfoAfterElevenQuickTitleTaps() {
        // The first ten taps must open no dialog; the eleventh opens one that contains the package
        // name and the version line "1.0 (1)".
        MainActivity a = open(0, "");
        for (int i = 0; i < 10; i++) {
            a.titleTextView.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.titleTextView.performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.contains(a.getPackageName()));
        assertTrue(message.contains("版本：1.0 (1)"));
    }

    @Test
    public void debugInfoAtStartWhenDebuggable() {
        // Marks the application debuggable before the activity is created, so start-up shows the
        // dialog without any taps. With engine 1 its text names X5.
        MainApplication.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        open(1, "");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("X5"));
    }

    @Test
    public void pauseResumeAndClose() {
        for (int type = 0; type <= 1; type++) {
            // config() only sets the configuration. The controller is then stepped by hand, so
            // each lifecycle call can be checked before the next one.
            config("{\"webViewType\":" + type + "}");
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
            WebView page = page(c.get());
            assertFalse(shadowOf(page).wasOnResumeCalled());
            c.resume();
            assertTrue(shadowOf(page).wasOnResumeCalled());
            assertFalse(shadowOf(page).wasOnPauseCalled());
            c.pause();
            assertTrue(shadowOf(page).wasOnPauseCalled());
            c.stop().destroy();
            assertTrue(shadowOf(page).wasDestroyCalled());
            // Destroying the activity also shows the exit toast.
            assertEquals("您已退出应用", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- error paths ----

    @Test
    public void failedPageShowsErrorOrOfflineAndRetryReloadsIt() {
        // Each engine is run online and then offline. The network is removed after open, so only
        // the error handling sees it. The -2 error arrives between start and finish, as it would
        // during a real load.
        for (boolean online : new boolean[] {true, false}) {
            for (int type = 0; type <= 1; type++) {
                MainActivity a = open(type, "");
                WebView page = page(a);
                if (!online) {
                    shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                }
                client(page).onPageStarted(page, URL, null);
                client(page).onReceivedError(page, -2, "failed", URL);
                client(page).onPageFinished(page, URL);
                assertEquals(View.VISIBLE, shown(a, R.id.web_view_retry_button));
                // Online, the tip image stays hidden and the text reads as a load failure.
                // Offline, the image shows and the text says the network is unavailable.
                assertEquals(online ? View.GONE : View.VISIBLE, shown(a, R.id.tip_image_view));
                assertEquals(online ? "加载失败" : "网络不可用",
                        ((TextView) a.findViewById(R.id.loading_text_view)).getText().toString());
                // Four seconds is past the three-second loading timeout. The error screen must
                // stay up rather than be hidden by that timer.
                shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertEquals(View.VISIBLE, shown(a, R.id.loading_view));
                // With a history entry present, retry reloads that current entry instead of
                // loading the start address.
                shadowOf(page).pushEntryToHistory("http://www.example.com/b");
                a.findViewById(R.id.web_view_retry_button).performClick();
                assertEquals("http://www.example.com/b", shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    /** /start answers an address, /bad a text that is not one, /missing a 404. */
    @Test
    public void dynamicStartUrlLoadsTheAnswerOrShowsError() throws Exception {
        // Port 0 lets the system choose a free port, read later via getAddress(). Backlog 0 takes
        // the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Only /start answers with an address; every other path gets plain text that is
                // not one. /missing also gets status 404, so it checks failure by status and /bad
                // checks failure by content.
                byte[] body = (path.equals("/start") ? "http://127.0.0.1/home" : "not an address").getBytes("UTF-8");
                // The second argument is the exact body length, so the response is sent with a
                // fixed Content-Length.
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The finally block stops the server even when an assertion fails, freeing the port for
        // later tests.
        try {
            for (int type = 0; type <= 1; type++) {
                for (String path : new String[] {"/start", "/bad", "/missing"}) {
                    // dynamicStartUrl makes the configured url the place to ask for the start
                    // address, rather than the address to show.
                    MainActivity a = open(type, ",\"dynamicStartUrl\":true,\"url\":\"http://127.0.0.1:"
                            + server.getAddress().getPort() + path + "\"");
                    View retry = a.findViewById(R.id.web_view_retry_button);
                    // the answer comes back on the main looper: idle it, 10 s at most
                    for (int i = 0; i < 1000 && shadowOf(page(a)).getLastLoadedUrl() == null
                            && retry.getVisibility() != View.VISIBLE; i++) {
                        // The loop stops once a page is loaded, the retry button shows, or 1000
                        // rounds of 10 ms have passed. Sleeping gives the request time to finish
                        // off the main thread, and idling then runs its result.
                        Thread.sleep(10);
                        ShadowLooper.idleMainLooper();
                    }
                    // /bad and /missing must both end the same way: nothing loaded and retry
                    // visible.
                    boolean good = path.equals("/start");
                    assertEquals(good ? "http://127.0.0.1/home" : null, shadowOf(page(a)).getLastLoadedUrl());
                    assertEquals(good ? View.GONE : View.VISIBLE, retry.getVisibility());
                }
            }
        } finally {
            server.stop(0);
        }
    }
}
