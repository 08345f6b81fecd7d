/*
 * Opens the system share chooser, using the title as both subject and chooser caption and the text
 * plus URL as the body. A null context does nothing.
 */
package com.gardavex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享：系统分享面板
 */
public class ShareUtils {

    public enum ShareType {
        SYSTEM
    }

    public static void share(Context context, String title, String text, String url, ShareType type) {
        if (context == null) {
            return;
        }
        String content = text == null ? "" : text;
        if (!TextUtils.isEmpty(url) && !content.contains(url)) {
            content = content + " " + url;
        }
        content = content.trim();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
