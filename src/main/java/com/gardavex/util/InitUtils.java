/*
 * Loads the app configuration at most once: if a config is already stored, it returns at once.
 * Otherwise it parses the given JSON text, or the bundled config.json when the text is empty. It
 * then stores the result in MainApplication and notifies the ConfigListenerHub listeners.
 */
package com.gardavex.util;

import android.text.TextUtils;
import android.util.Log;

import com.gardavex.MainApplication;
import com.gardavex.activity.ConfigListenerHub;
import com.gardavex.model.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 加载配置：参数为空时读取 assets/config.json，否则参数即配置的 JSON 文本
 */
public class InitUtils {

    public static void init(String json) {
        if (MainApplication.getConfig() != null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(json)) {
                InputStream in = MainApplication.getInstance().getAssets().open("config.json");
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one token; an empty file throws and ends up in the catch.
                json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
            }
            AppConfig appConfig = new AppConfig(new JSONObject(json));
            MainApplication.setConfig(appConfig);
            ConfigListenerHub.getInstance().notifyConfigReady(appConfig);
        } catch (Exception e) {
            // Any read or parse failure is only logged; the config stays null and no listener is
            // called.
            Log.e("InitUtils", "init: config not loaded", e);
        }
    }
}
