// Stand-in for the Hujiang permission dispatcher (shrunk name a_2): answers at once when the permissions
// are held; otherwise asks the activity for them and answers when the activity comes back to the front
// (after the system permission screen), by checking the permissions again.
package com.hujiang.permissiondispatcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class a_2 {

    private static final int REQUEST_CODE = 0x4844;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public void a(final PermissionItem item, final b listener) {
        if (allGranted(item)) {
            listener.a();
            return;
        }
        if (!(context instanceof Activity)) {
            listener.b();
            return;
        }
        final Activity activity = (Activity) context;
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    if (allGranted(item)) {
                        listener.a();
                    } else {
                        listener.b();
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
        activity.requestPermissions(item.permissions, REQUEST_CODE);
    }

    private boolean allGranted(PermissionItem item) {
        for (String permission : item.permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
