/*
 * Splash screen that waits for the app config, either already held by MainApplication or delivered
 * later through ConfigListenerHub. Once it has a config it loads the configured page in a web view
 * that is never added to the layout, colors the status bar, and then waits on either a visible
 * countdown or a fixed 1500 ms delay. navigateNext then opens GuideActivity only when guide pages
 * exist and the "isOpened" preference is unset, and MainActivity otherwise.
 */
package com.gardavex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gardavex.MainApplication;
import com.gardavex.model.AppConfig;
import com.gardavex.util.InitUtils;
import com.gardavex.view.CountDownView;
import com.gardavex.view.SystemWebView;
import com.gardavex.view.ViewUtils;
import com.gardavex.view.X5WebView;
import com.gwaqw.qhqhw.R;

public class SplashActivity extends AppCompatActivity implements ConfigListenerHub.ConfigListener {

    private CountDownView countdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        InitUtils.init("");


        countdownView = findViewById(R.id.countdownView);


        // Registering before checking the current config means a config that arrives later still
        // reaches showSplash.
        ConfigListenerHub.getInstance().addListener(this);

        if (MainApplication.getConfig() != null) {
            showSplash(MainApplication.getConfig());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the hub from calling back into a destroyed activity.
        ConfigListenerHub.getInstance().removeListener(this);
    }

    @Override
    public void onConfigReady(AppConfig appConfig) {
        showSplash(appConfig);

    }

    private void showSplash(final AppConfig appConfig) {

        // preload the page in the configured web view type
        if (appConfig.getWebViewType() == 0) {
            // Type 0 uses the system web view and 1 the X5 one; any other value skips the preload.
            SystemWebView systemWebView = new SystemWebView(this);
            systemWebView.loadUrl(appConfig.getUrl());
        } else if (appConfig.getWebViewType() == 1) {
            X5WebView x5WebView = new X5WebView(this);
            x5WebView.loadUrl(appConfig.getUrl());
        }


        ViewUtils.setStatusBarColor(this, appConfig.getStatusBarColor());
        // The countdown runs only if it is enabled and its time is positive; a time of 0 falls
        // through to the fixed delay.
        if (appConfig.isCountdownShown() && appConfig.getCountdownTime() > 0) {
            countdownView.setVisibility(View.VISIBLE);


            countdownView.setCountdownTime(appConfig.getCountdownTime());

            countdownView.setCountdownColor(Color.WHITE);



            countdownView.start();


            countdownView.setCountDownListener(new CountDownView.CountDownListener() {
                @Override
                public void onFinish() {
                    // The isFinishing check stops a second navigation when a tap on the countdown
                    // already left this screen.
                    if (!SplashActivity.this.isFinishing()) {
                        navigateNext(appConfig);
                    }
                }
            });

            countdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateNext(appConfig);
                }
            });
        } else {


            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!SplashActivity.this.isFinishing()) {
                        navigateNext(appConfig);
                    }
                }

            }, 1500);
        }
    }


    private void navigateNext(final AppConfig appConfig) {
        // Without a config the splash just closes, opening no other screen.
        if (appConfig == null) {
            finish();
        } else if (appConfig.getGuidePageCount() > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("ccdefault", MODE_PRIVATE);
            boolean isOpened = sharedPreferences.getBoolean("isOpened", false);
            if (isOpened) {
                enterMain();
            } else {
                enterGuide();
            }
        } else {
            enterMain();
        }
    }

    private void enterGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Unlike enterGuide, no fade transition is set here.
     */
    private void enterMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
