/*
 * An activity that makes the status bar transparent and shows a WebView from its layout. After
 * each page finishes loading, it injects script that adds 8% top padding to the page body. The
 * status-bar steps are each gated by API level, so older devices skip the ones they lack.
 */
package com.lormerel.javademo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gwaqw.qhqhw.R;

import java.lang.reflect.Field;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 24 and later, reflection writes a hidden DecorView field; any failure, such as a
        // missing class or field, is swallowed and the later steps still run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Class decorViewClazz = null;
            try {
                decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {

            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent-status flag lets the content draw beneath the status bar, which the
            // injected padding then offsets.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_test);
        final WebView webView= findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including later navigations; the trailing void 0
                // keeps the script's result from replacing the page.
                webView.loadUrl("javascript:document.body.style.paddingTop=\"8%\"; void 0");
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings=webView.getSettings();
        // Without JavaScript enabled, the injected padding script would not run.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://www.demo-site.example");
    }
}
