package com.gardavex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardavex.activity.GuideActivity;
import com.gardavex.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app the way Android does (MainApplication from the manifest, then the launcher
 * SplashActivity), runs the main looper on, launches each activity the app starts in turn until the
 * app rests, and prints each screen it reaches. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // setup() runs create, start, resume and makes the window visible, as the launcher would.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most 10 screens, so activities that keep starting one another still let the test end.
        for (int screens = 0; activity != null && screens < 10; screens++) {
            print(activity);
            // Advances the clock up to 10 seconds so splash delays and countdowns run out.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Intent next = nextScreen(activity);
            if (next == null && activity instanceof GuideActivity) {
                // the guide waits for the user: tap through it as a user would
                System.out.println("SCREEN   (the user taps the last guide page)");
                ((GuideActivity) activity).start(null);
                next = nextScreen(activity);
            }
            // Each new screen is built with the intent it was started with, so its extras arrive;
            // the previous activity is left as it is.
            activity = next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    /** The next activity of this app that the activity started; what it asks of the system is printed. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        // Intents with no component go to the system, for example choosers or permission requests;
        // they are printed and skipped. Later app intents stay queued.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            System.out.println("SCREEN   asks the system: " + next.getAction());
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The target class must be on the test classpath; a missing one fails the run
            // unchecked.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        // One-element array so the recursive walk can hand back the address.
        String[] url = new String[1];
        walk(activity.getWindow().getDecorView(), texts, url);
        System.out.println("SCREEN   texts: " + texts.toString().trim());
        if (url[0] != null) {
            System.out.println("SCREEN   web view loads: " + url[0]);
        }
    }

    private static void walk(View view, StringBuilder texts, String[] url) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        // Only the first visible WebView in depth-first order is recorded.
        if (view instanceof WebView && url[0] == null) {
            url[0] = shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), texts, url);
            }
        }
    }
}
