/*
 * Base activity whose initBase copies the application-wide AppConfig into appConfig. The field is
 * null if no config has been loaded yet.
 */
package com.gardavex.activity;

import android.support.v7.app.AppCompatActivity;

import com.gardavex.MainApplication;
import com.gardavex.model.AppConfig;

/**
 * 页面基类，持有应用配置
 */
public class BaseActivity extends AppCompatActivity {

    protected AppConfig appConfig;

    protected void initBase() {
        appConfig = MainApplication.getConfig();
    }
}
