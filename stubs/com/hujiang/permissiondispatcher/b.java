// Stand-in for the Hujiang permission dispatcher's PermissionListener (shrunk name b).
package com.hujiang.permissiondispatcher;

public abstract class b {

    /** All the permissions are granted. */
    public abstract void a();

    /** At least one permission is refused. */
    public abstract void b();
}
