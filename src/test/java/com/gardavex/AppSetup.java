package com.gardavex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardavex.activity.MainActivity;
import com.gardavex.util.InitUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the tests: the shipped config with some keys changed, the main screen, the page engine. */
public final class AppSetup {

    private AppSetup() {
    }

    /** Loads the shipped config.json with the given keys (a JSON object) replaced, as the app's own config. */
    public static void config(String overrides) {
        // Drops the config of an earlier test before the new one is built.
        MainApplication.setConfig(null);
        try {
            InputStream in = MainApplication.getInstance().getAssets().open("config.json");
            // The "\\A" delimiter reads the whole stream as one token; an empty file throws, which
            // the catch below turns unchecked.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject changes = new JSONObject(overrides);
            // Top-level keys only: a nested object in overrides replaces the shipped one whole
            // instead of merging into it.
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, changes.get(key));
            }
            // The merged config goes through the app's own init, as a JSON string.
            InitUtils.init(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen, created, started and resumed, with the given config changes. */
    public static ActivityController<MainActivity> main(String overrides) {
        config(overrides);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted, such as the first page load, before tests look at the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The engine's page view of the visible web view (X5 falls back to a system WebView here). */
    public static WebView page(MainActivity activity) {
        // The layout holds both web views; the visible one is the engine in use.
        View x5 = activity.findViewById(com.gwaqw.qhqhw.R.id.webview);
        if (x5.getVisibility() == View.VISIBLE) {
            // getView gives the view that really renders the X5 page, here a system WebView.
            return (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
        }
        return activity.findViewById(com.gwaqw.qhqhw.R.id.mswebview);
    }

    /** Installs another app that opens addresses of this scheme (so resolveActivity finds it). */
    public static void canOpen(String scheme) {
        // Any resolvable component will do; it only has to match the filter.
        ComponentName app = new ComponentName("other.app", "other.app.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(MainApplication.getInstance().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(MainApplication.getInstance().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The address the activity handed to another app last (permission requests skipped), or null. */
    public static String opened(Activity activity) {
        Intent next;
        // Intents without data, such as permission requests, are consumed and skipped on the way.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getData() == null);
        return next == null ? null : next.getDataString();
    }

    /** The WebViewClient the app installed, called as the engine would. */
    public static WebViewClient client(WebView page) {
        // Robolectric records the client given to setWebViewClient; null if none was set.
        return shadowOf(page).getWebViewClient();
    }

    /** The WebChromeClient the app installed, called as the engine would. */
    public static WebChromeClient chrome(WebView page) {
        return shadowOf(page).getWebChromeClient();
    }
}
