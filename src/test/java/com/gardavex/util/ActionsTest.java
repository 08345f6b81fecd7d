/*
 * Tests how actions run in MainActivity: plain addresses and @-commands, triggered from the
 * toolbar buttons, the sidebar, the bottom menu, the page's "app" script interface, and
 * UrlOpener.open directly. Activities come from AppSetup.main with configs written in lenient
 * JSON, with unquoted keys, single-quoted strings and bare values such as @home. Each test checks
 * the resulting loads, reloads, toasts or started intents through Robolectric shadows.
 */
package com.gardavex.util;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.gardavex.AppSetup;
import com.gardavex.activity.*;
import com.gardavex.js.JsInjector;
import com.gardavex.view.ViewUtils;
import com.gwaqw.qhqhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    private static final String URL = "https://www.example.com/";

    /**
     * `overrides` must be empty or begin with a comma; keys are left unquoted, as the config
     * parser allows.
     */
    private static MainActivity main(int type, String overrides) {
        return AppSetup.main("{webViewType:" + type + overrides + "}").get();
    }

    /** The page's script, on its own thread. */
    private static void pageOpens(WebView page, final String action) throws Exception {
        // Calls open from a separate thread, as page script would, and joins it. Idling the main
        // looper then runs whatever open handed to the main thread before the caller asserts.
        final JsInjector.AppInterface app = (JsInjector.AppInterface) shadowOf(page).getJavascriptInterface("app");
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                app.open(action);
            }
        });
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toolbarButtonsRunTheirActions() {
        for (int type = 0; type < 2; type++) {
            MainActivity a = main(type, ",titleColor:'#ff0000',leftButtons:[{icon:icon,action:'http://a.b/'},{icon:icon,action:@home}],"
                    + "rightButtons:[{icon:icon,action:@refresh},{icon:icon,action:@forward}]");
            ShadowWebView page = shadowOf(AppSetup.page(a));
            // After going back from URL + "b", the current entry is URL, so @forward has somewhere
            // to go.
            page.pushEntryToHistory(URL);
            page.pushEntryToHistory(URL + "b");
            AppSetup.page(a).goBack();
            int[] ids = {R.id.leftFirstImageView, R.id.leftSecondImageView, R.id.rightFirstImageView, R.id.rightSecondImageView};
            for (int i = 0; i < 4; i++) {
                ImageView button = a.findViewById(ids[i]);
                assertTrue(button.isShown());
                // Each button is tinted with titleColor, so '#ff0000' gives 0xffff0000.
                assertEquals(0xffff0000, button.getImageTintList().getDefaultColor());
                button.performClick();
                // The first button loads its address and @home loads URL again; @refresh and
                // @forward leave the last loaded address at URL and are counted below.
                assertEquals(i == 0 ? "http://a.b/" : URL, page.getLastLoadedUrl());
            }
            assertEquals(1, page.getReloadInvocations());
            assertEquals(1, page.getGoForwardInvocations());
        }
    }

    @Test
    public void sidebarShowsTheItemsAndOpensTheirLinks() {
        MainActivity a = main(0, ",sideBarIconShown:false");
        View sidebar = a.findViewById(R.id.rightSecondImageView); // @sidebar
        ListView list = a.findViewById(R.id.listview);
        sidebar.performClick();
        assertTrue(list.isShown());
        View header = (View) list.getParent();
        // The header's default colour is 0xff2f8fe7. sideBarIconShown false hides its icon, and
        // the drawer is 260 dp wide.
        assertEquals(0xff2f8fe7, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(View.GONE, header.findViewById(R.id.headerIconImageView).getVisibility());
        assertEquals(ViewUtils.dpToPx(260), ((View) header.getParent()).getLayoutParams().width);
        sidebar.performClick();
        assertFalse(list.isShown());
        sidebar.performClick();
        // The third default item is clear cache. Clicking it closes the sidebar and shows the
        // success toast.
        View item = list.getAdapter().getView(2, null, list);
        TextView title = item.findViewById(R.id.titleTextView);
        assertEquals("清除缓存", title.getText().toString());
        assertEquals(0xff333333, title.getCurrentTextColor());
        item.performClick();
        assertFalse(list.isShown());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        // An empty item list shows a dialog in place of the sidebar.
        a = main(0, ",sideBarItems:[]");
        a.findViewById(R.id.rightSecondImageView).performClick();
        assertEquals(a.getString(R.string.no_side_bar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bottomMenuShowsTheItemsOnceAndOpensTheirLinks() {
        for (int type = 0; type < 2; type++) {
            MainActivity a = main(type, "");
            assertTrue(a.bottomMenu.isShown());
            // Three children means the second build replaced the first instead of adding to it.
            assertEquals(3, a.bottomMenu.getChildCount()); // built twice at start
            a.bottomMenu.getChildAt(1).performClick(); // @refresh
            assertEquals(1, shadowOf(AppSetup.page(a)).getReloadInvocations());
        }
    }

    @Test
    public void pageScriptHandsActionsToTheApp() throws Exception {
        MainActivity a = null;
        for (int type = 0; type < 2; type++) {
            a = main(type, "");
            pageOpens(AppSetup.page(a), "@back");
            assertEquals("连点两次退出应用", ShadowToast.getTextOfLatestToast());
        }
        // `a` is the engine-1 activity left by the loop. The resolve info lets the mqq address be
        // handed to another app with ACTION_VIEW.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mqq://x"));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, ShadowResolveInfo.newResolveInfo("q", "q"));
        pageOpens(AppSetup.page(a), "mqq://x");
        assertEquals(view.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    private static String shared(MainActivity a) {
        UrlOpener.open("@share", a);
        // @share starts a chooser whose EXTRA_INTENT is the send intent. The subject and text are
        // joined with a space.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTheConfiguredOrThePageTitleAndAddress() {
        // Configured shareTitle and shareUrl take the place of the page's title and address.
        assertEquals("T http://s.b/", shared(main(0, ",shareTitle:T,shareUrl:'http://s.b/'")));
        for (int type = 0; type < 2; type++) {
            assertEquals(URL + " " + URL, shared(main(type, ""))); // page title = address here
        }
    }

    @Test
    public void clearCacheClearsCookiesAndCacheAndReloads() {
        for (int type = 0; type < 2; type++) {
            MainActivity a = main(type, "");
            // The cookie is set after start-up, so only the @clearCache action can remove it; the
            // page must also clear its cache, reload once and show the toast.
            CookieManager.getInstance().setCookie(URL, "a=1");
            UrlOpener.open("@clearCache", a);
            ShadowWebView page = shadowOf(AppSetup.page(a));
            assertNull(CookieManager.getInstance().getCookie(URL));
            assertTrue(page.wasClearCacheCalled());
            assertEquals(1, page.getReloadInvocations());
            assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        }
    }
}
