/*
 * Configuration model built from one JSONObject; the constructor reads each field under its own
 * name. An absent string stays null, an absent int becomes 0, an absent boolean becomes false, and
 * an absent or non-array list key leaves an empty list. ToolbarButton and SideBarItem objects are
 * built one per array element, in array order. The list getters return the internal lists
 * themselves, so one caller's changes are seen by every later reader.
 */
package com.gardavex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置，读自 assets/config.json，键名与字段名相同
 */
public class AppConfig {
    /**
     * DebugUtils shows this value as the home page address.
     */
    private String url;
    private String startUrl;
    private String title;
    /**
     * Color fields keep the raw configured string; nothing here checks that it parses as a color.
     */
    private String statusBarColor;
    private String toolbarColor;
    private String titleColor;
    private String progressColor;
    private String shareTitle;
    private String shareUrl;
    private String sideBarColor;
    private String sideBarTextColor;
    private String guideBackgroundColor;
    private String guideButtonColor;
    /**
     * DebugUtils treats 1 as the X5 core and any other value, including the default 0, as the
     * system WebView.
     */
    private int webViewType;
    private int statusBarTextMode;
    private int guideStatusBarMode;
    private int progressBarStyle;
    private int backMode;
    private int countdownTime;
    private int guidePageCount;
    private int loadingViewMode;
    /**
     * Width in dp; DrawerUtils falls back to its default when this is 0 or negative.
     */
    private int sideBarWidth;
    private boolean fullScreen;
    private boolean immersiveStatusBar;
    private boolean toolbarShown;
    private boolean clearCacheOnStart;
    private boolean pullRefreshEnabled;
    private boolean swipeNavigationEnabled;
    private boolean qrCodeScanEnabled;
    private boolean longPressEnabled;
    private boolean downloadEnabled;
    private boolean externalSchemeEnabled;
    private boolean dynamicStartUrl;
    /**
     * BottomMenuUtils shows the menu only when this is true and bottomMenuItems is non-empty.
     */
    private boolean bottomMenuShown;
    private boolean bottomMenuHiddenInLandscape;
    private boolean sideBarIconShown;
    private boolean countdownShown;
    private boolean guideButtonShown;
    private boolean touchTrackingEnabled;
    private boolean pageFinishedHookDisabled;
    /**
     * Lists start empty, so their getters never return null, even when the key is absent.
     */
    private List<ToolbarButton> leftButtons = new ArrayList<>();
    private List<ToolbarButton> rightButtons = new ArrayList<>();
    private List<SideBarItem> sideBarItems = new ArrayList<>();
    private List<SideBarItem> bottomMenuItems = new ArrayList<>();

    public AppConfig(JSONObject json) {
        // The null fallback keeps absent keys null, unlike SideBarItem, whose fields become empty
        // strings.
        url = json.optString("url", null);
        startUrl = json.optString("startUrl", null);
        title = json.optString("title", null);
        statusBarColor = json.optString("statusBarColor", null);
        toolbarColor = json.optString("toolbarColor", null);
        titleColor = json.optString("titleColor", null);
        progressColor = json.optString("progressColor", null);
        shareTitle = json.optString("shareTitle", null);
        shareUrl = json.optString("shareUrl", null);
        sideBarColor = json.optString("sideBarColor", null);
        sideBarTextColor = json.optString("sideBarTextColor", null);
        guideBackgroundColor = json.optString("guideBackgroundColor", null);
        guideButtonColor = json.optString("guideButtonColor", null);
        // optInt with no fallback gives 0 when the key is absent or not numeric; a numeric string
        // such as "1" is still read as 1.
        webViewType = json.optInt("webViewType");
        statusBarTextMode = json.optInt("statusBarTextMode");
        guideStatusBarMode = json.optInt("guideStatusBarMode");
        progressBarStyle = json.optInt("progressBarStyle");
        backMode = json.optInt("backMode");
        countdownTime = json.optInt("countdownTime");
        guidePageCount = json.optInt("guidePageCount");
        loadingViewMode = json.optInt("loadingViewMode");
        sideBarWidth = json.optInt("sideBarWidth");
        // optBoolean gives false when the key is absent; the string "true" is also read as true.
        fullScreen = json.optBoolean("fullScreen");
        immersiveStatusBar = json.optBoolean("immersiveStatusBar");
        toolbarShown = json.optBoolean("toolbarShown");
        clearCacheOnStart = json.optBoolean("clearCacheOnStart");
        pullRefreshEnabled = json.optBoolean("pullRefreshEnabled");
        swipeNavigationEnabled = json.optBoolean("swipeNavigationEnabled");
        qrCodeScanEnabled = json.optBoolean("qrCodeScanEnabled");
        longPressEnabled = json.optBoolean("longPressEnabled");
        downloadEnabled = json.optBoolean("downloadEnabled");
        externalSchemeEnabled = json.optBoolean("externalSchemeEnabled");
        dynamicStartUrl = json.optBoolean("dynamicStartUrl");
        bottomMenuShown = json.optBoolean("bottomMenuShown");
        bottomMenuHiddenInLandscape = json.optBoolean("bottomMenuHiddenInLandscape");
        sideBarIconShown = json.optBoolean("sideBarIconShown");
        countdownShown = json.optBoolean("countdownShown");
        guideButtonShown = json.optBoolean("guideButtonShown");
        touchTrackingEnabled = json.optBoolean("touchTrackingEnabled");
        pageFinishedHookDisabled = json.optBoolean("pageFinishedHookDisabled");
        // Each helper appends to the list it is given, so element order follows the JSON array
        // order.
        readButtons(json.optJSONArray("leftButtons"), leftButtons);
        readButtons(json.optJSONArray("rightButtons"), rightButtons);
        readItems(json.optJSONArray("sideBarItems"), sideBarItems);
        readItems(json.optJSONArray("bottomMenuItems"), bottomMenuItems);
    }

    /**
     * optJSONArray returns null for an absent or non-array key, and the null check in the loop
     * condition then adds nothing.
     */
    private static void readButtons(JSONArray array, List<ToolbarButton> buttons) {
        for (int i = 0; array != null && i < array.length(); i++) {
            buttons.add(new ToolbarButton(array.optJSONObject(i)));
        }
    }

    /**
     * Same pattern as readButtons, building SideBarItem entries instead.
     */
    private static void readItems(JSONArray array, List<SideBarItem> items) {
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(new SideBarItem(array.optJSONObject(i)));
        }
    }

    public String getUrl() {
        return url;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSideBarColor() {
        return sideBarColor;
    }

    public String getSideBarTextColor() {
        return sideBarTextColor;
    }

    public String getGuideBackgroundColor() {
        return guideBackgroundColor;
    }

    public String getGuideButtonColor() {
        return guideButtonColor;
    }

    public int getWebViewType() {
        return webViewType;
    }

    public int getStatusBarTextMode() {
        return statusBarTextMode;
    }

    public int getGuideStatusBarMode() {
        return guideStatusBarMode;
    }

    public int getProgressBarStyle() {
        return progressBarStyle;
    }

    public int getBackMode() {
        return backMode;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public int getGuidePageCount() {
        return guidePageCount;
    }

    public int getLoadingViewMode() {
        return loadingViewMode;
    }

    public int getSideBarWidth() {
        return sideBarWidth;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isImmersiveStatusBar() {
        return immersiveStatusBar;
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public boolean isClearCacheOnStart() {
        return clearCacheOnStart;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public boolean isSwipeNavigationEnabled() {
        return swipeNavigationEnabled;
    }

    public boolean isQrCodeScanEnabled() {
        return qrCodeScanEnabled;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isExternalSchemeEnabled() {
        return externalSchemeEnabled;
    }

    public boolean isDynamicStartUrl() {
        return dynamicStartUrl;
    }

    public boolean isBottomMenuShown() {
        return bottomMenuShown;
    }

    public boolean isBottomMenuHiddenInLandscape() {
        return bottomMenuHiddenInLandscape;
    }

    public boolean isSideBarIconShown() {
        return sideBarIconShown;
    }

    public boolean isCountdownShown() {
        return countdownShown;
    }

    public boolean isGuideButtonShown() {
        return guideButtonShown;
    }

    public boolean isTouchTrackingEnabled() {
        return touchTrackingEnabled;
    }

    public boolean isPageFinishedHookDisabled() {
        return pageFinishedHookDisabled;
    }

    /**
     * Returns the live internal list, not a copy, and the same holds for the other three list
     * getters.
     */
    public List<ToolbarButton> getLeftButtons() {
        return leftButtons;
    }

    public List<ToolbarButton> getRightButtons() {
        return rightButtons;
    }

    public List<SideBarItem> getSideBarItems() {
        return sideBarItems;
    }

    public List<SideBarItem> getBottomMenuItems() {
        return bottomMenuItems;
    }

    /**
     * 工具栏按钮：图标（drawable 名）和动作
     */
    public static class ToolbarButton {

        private String icon;
        private String action;

        /**
         * An absent icon or action stays null rather than becoming an empty string.
         */
        public ToolbarButton(JSONObject json) {
            icon = json.optString("icon", null);
            action = json.optString("action", null);
        }

        public String getIcon() {
            return icon;
        }

        public String getAction() {
            return action;
        }
    }
}
