/*
 * Base for web view controllers that stores the latest touch action and the selected menu index
 * for subclasses to read.
 */
package com.gardavex.browser;

/**
 * WebView控制器基类，记录最近一次触摸动作和选中的菜单
 */
public class BaseWebController {

    /** 最近一次触摸动作，跳转只在手指抬起后放行 */
    protected int touchAction;

    protected int selectedMenu;

    public void setTouchAction(int action) {
        touchAction = action;
    }

    public void setSelectedMenu(int index) {
        selectedMenu = index;
    }
}
