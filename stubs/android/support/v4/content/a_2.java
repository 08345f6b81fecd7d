// Stand-in for the Android support library's ContextCompat (shrunk name a_2): permission check on the framework Context.
package android.support.v4.content;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
