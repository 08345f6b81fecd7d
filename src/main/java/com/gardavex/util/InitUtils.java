package com.gardavex.util;

import android.text.TextUtils;
import android.util.Log;

import com.gardavex.MainApplication;
import com.gardavex.activity.ConfigListenerHub;
import com.gardavex.model.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                json = out.toString("UTF-8");
            }
            AppConfig appConfig = new AppConfig(new JSONObject(json));
            MainApplication.setConfig(appConfig);
            ConfigListenerHub.getInstance().notifyConfigReady(appConfig);
        } catch (Exception e) {
            Log.e("InitUtils", "init: config not loaded", e);
        }
    }
}
