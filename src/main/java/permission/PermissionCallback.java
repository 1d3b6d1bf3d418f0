package permission;

/**
 * The answer to a runtime permission request made through PermissionRequester.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
