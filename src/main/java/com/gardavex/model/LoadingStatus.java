/*
 * States the loading view can show; MessageHandler sets STATUS_GONE to hide it.
 */
package com.gardavex.model;

/**
 * 加载视图的状态
 */
public enum LoadingStatus {
    STATUS_GONE,
    STATUS_LOADING,
    STATUS_ERROR,
    STATUS_NETWORK_ERROR,
    STATUS_FULL_ERROR
}
