/*
 * Singleton registry of listeners for the moment the configuration finishes loading. Callers
 * register with addListener, and notifyConfigReady passes the new AppConfig to each registered
 * listener in registration order.
 */
package com.gardavex.activity;

import com.gardavex.model.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置加载完成的监听中心
 */
public class ConfigListenerHub {

    private static final ConfigListenerHub INSTANCE = new ConfigListenerHub();

    private final List<ConfigListener> listeners = new ArrayList<>();

    public static ConfigListenerHub getInstance() {
        return INSTANCE;
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    public void notifyConfigReady(AppConfig appConfig) {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException. Such changes take effect from the next
        // notification.
        for (ConfigListener listener : new ArrayList<>(listeners)) {
            listener.onConfigReady(appConfig);
        }
    }

    public interface ConfigListener {
        void onConfigReady(AppConfig appConfig);
    }
}
