// Stands in for XXPermissions (com.hjq.permissions, not served): the callback of the system permission page.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
