/*
 * One sidebar or bottom menu entry read from a JSON object; BottomMenuUtils uses its title, icon
 * name and link.
 */
package com.gardavex.model;

import org.json.JSONObject;

/**
 * 侧边栏（及底部菜单）的一项
 */
public class SideBarItem {

    private String title;
    private String icon;
    private String link;

    public SideBarItem(JSONObject json) {
        // optString without a fallback yields an empty string, not null, for an absent key.
        title = json.optString("title");
        icon = json.optString("icon");
        link = json.optString("link");
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
