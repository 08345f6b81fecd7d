/*
 * Robolectric checks of the demo screens: the JS-bridge demo's exchange with its page, the test
 * activity's load and padding script, LoadExceptionView's layout per orientation, and whether the
 * debug screen inflates. The bridge test fakes the page side by handing JSON straight to the
 * object registered as WVJBInterface. It then reads what the app sent back as the last evaluated
 * JavaScript.
 */
package com.gardavex.activity;

import android.app.Activity;
import android.view.*;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gardavex.view.LoadExceptionView;
import com.gwaqw.qhqhw.R;
import com.lormerel.javademo.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;

import jsbridge.WVJBWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    private WebView page;

    /**
     * Calls notice on the bridge object registered under WVJBInterface, as the page's script
     * would.
     */
    private void pageSends(String json) {
        ((WVJBWebView) shadowOf(page).getJavascriptInterface("WVJBInterface")).notice(json);
    }

    private String sent() {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void jsBridgeDemoTalksWithThePage() {
        Activity a = Robolectric.buildActivity(JSBridgeActivity.class).setup().get();
        page = a.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/doc/demo.cshtml"));
        assertTrue(page.getSettings().getUserAgentString().contains("/LT-APP/"));
        // Nothing is evaluated before onPageFinished, so the call made at start is held back and
        // goes out once the page finishes.
        assertNull(sent()); // the call made at start waits for the page
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        assertTrue(sent().contains("before ready"));
        a.findViewById(R.id.call).performClick();
        assertTrue(sent().contains("greetingFromJava"));
        // A responseId routes responseData back to the Java call it answers, shown here as a
        // toast.
        pageSends("{responseId:java_2,responseData:hi}");
        assertEquals("testJavascriptHandler responded: hi", getTextOfLatestToast());
        pageSends("{handlerName:testJavaCallback,data:d,callbackId:js_1}");
        assertEquals("testJavaCallback called:d", getTextOfLatestToast());
        assertTrue(sent().contains("Response from testJavaCallback!"));
        pageSends("{handlerName:toast,data:{s:hello}}");
        assertEquals("hello", getTextOfLatestToast());
        // Data that is not a JSON object gives an empty toast rather than an exception.
        pageSends("{handlerName:toast,data:'not json'}");
        assertEquals("", getTextOfLatestToast());
        pageSends("{handlerName:share}");
        assertEquals("android.intent.action.CHOOSER", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void testActivityLoadsTheDemoSiteAndPadsIt() {
        Activity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A status bar colour of 0 is fully transparent.
        assertEquals(0, a.getWindow().getStatusBarColor());
        page = a.findViewById(R.id.webview);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("http://www.demo-site.example", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        // The padding is applied through loadUrl after the page finishes, so it shows up as the
        // last loaded URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("style.paddingTop="));
    }

    @Test
    public void loadExceptionViewFollowsTheOrientation() throws Exception {
        for (String q : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers(q);
            LoadExceptionView view = new LoadExceptionView(RuntimeEnvironment.getApplication());
            // Landscape gives a horizontal row (0) and portrait a vertical column (1).
            assertEquals(q.equals("land") ? 0 : 1, ((LinearLayout) view.getChildAt(0)).getOrientation());
            for (Field f : LoadExceptionView.class.getDeclaredFields()) { // its five views
                f.setAccessible(true);
                // Every View-typed field must be bound, and fields of other types are skipped.
                assertTrue(!View.class.isAssignableFrom(f.getType()) || f.get(view) != null);
            }
        }
    }

    @Test
    public void debugActivityOpensWithItsLayout() {
        Activity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
    }
}
