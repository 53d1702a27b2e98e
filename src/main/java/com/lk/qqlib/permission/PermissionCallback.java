package com.lk.qqlib.permission;

import java.util.List;

/**
 * The answer to a permission request: all granted, or the denied ones and whether the system
 * will no longer ask for one of them.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> deniedPermissions, boolean alwaysDenied);
}
