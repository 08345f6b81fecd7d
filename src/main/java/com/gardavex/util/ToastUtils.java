/*
 * Shows short toasts and OK-only message dialogs; both static helpers return silently for a null
 * context. The singleton's instance method lets code without a Context show a toast.
 */
package com.gardavex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.gardavex.MainApplication;

/**
 * 提示：Toast 与简单对话框
 */
public class ToastUtils {

    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 用 Application 作为 Context 显示 Toast
     */
    public void show(String message) {
        // Before MainApplication.onCreate sets the instance, this passes null and the toast is
        // skipped.
        show(MainApplication.getInstance(), message);
    }

    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        // The duration is fixed at LENGTH_SHORT for every message.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String message) {
        if (context == null) {
            return;
        }
        // A dialog needs an activity context to be shown; the OK button only dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
