/*
 * Lets the caller decide what back does when nothing is left.
 */
package com.gardavex.callback;

/**
 * 返回键回调：网页已无法后退时调用
 */
public interface BackPressCallback {
    void onCannotGoBack();
}
