/*
 * Holds the process-wide Application instance, which onCreate sets, and the loaded AppConfig,
 * which stays null until setConfig runs. Static accessors let other classes reach both without a
 * Context.
 */
package com.gardavex;

import android.app.Application;

import com.gardavex.model.AppConfig;

/**
 * 应用入口，保存已加载的配置
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns null both before onCreate has run and before any config has been stored.
     */
    public static AppConfig getConfig() {
        return instance == null ? null : instance.config;
    }

    public static void setConfig(AppConfig config) {
        instance.config = config;
    }
}
