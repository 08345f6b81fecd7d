/*
 * Handler on the main looper for the main activity's loading view: a message whose what is 10001
 * hides that view.
 */
package com.gardavex.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.gardavex.activity.MainActivity;
import com.gardavex.model.LoadingStatus;
import com.gwaqw.qhqhw.R;

/**
 * 主页面消息处理：10001 开始加载 3 秒后隐藏加载视图（出错时保留）
 */
public class MessageHandler extends Handler {

    private final MainActivity activity;

    public MessageHandler(MainActivity activity) {
        // Binding to the main looper lets handleMessage touch views even when the handler is built
        // off the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored, and a null loading view is skipped.
        if (msg.what == 10001 && activity.loadingView != null
                && activity.loadingView.findViewById(R.id.web_view_retry_button).getVisibility() != View.VISIBLE) {
            activity.loadingView.showStatus(LoadingStatus.STATUS_GONE);
        }
    }
}
