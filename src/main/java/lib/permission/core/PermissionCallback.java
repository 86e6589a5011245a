package lib.permission.core;

/**
 * Result of a PermissionRequest: onGranted when every asked permission is held, else onDenied.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(PermissionDenial denial);
}
