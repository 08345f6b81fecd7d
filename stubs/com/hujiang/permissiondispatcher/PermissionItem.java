// Stand-in for the Hujiang permission dispatcher's PermissionItem: the permissions asked for together.
package com.hujiang.permissiondispatcher;

public class PermissionItem {

    final String[] permissions;

    public PermissionItem(String... permissions) {
        this.permissions = permissions;
    }
}
