/*
 * Picks one permission strategy once, when the class initializes, and exposes it through the
 * shared static field. It tries the native setter first and then the reflective one. If neither
 * can be created, it installs an implementation that ignores every call, so callers never need a
 * null check.
 */
package app.file.permissions;

import java.io.File;

public final class FilePermissionsProvider {
    public static final FilePermissions setter;

    static {
        FilePermissions implementation = null;
        try {
            // Class.newInstance needs a no-arg constructor; any exception it raises, including
            // ones from the constructor, is swallowed here so the next strategy is tried.
            implementation = NativePermissionSetter.class.newInstance();
        } catch (Exception ignore) {
        }
        if (implementation == null) {
            try {
                implementation = ReflectiveFilePermissions.class.newInstance();
            } catch (Exception ignore2) {
            }
        }
        // Falls back to a no-op when neither strategy can be created
        setter = implementation != null ? implementation : new FilePermissions() {
            @Override
            public final void applyPermissions(File file, PermissionFlags permissions) {
            }
        };
    }
}
