/*
 * Contract for applying a set of permission flags to one file.
 */
package app.file.permissions;

import java.io.File;

public interface FilePermissions {
    void applyPermissions(File file, PermissionFlags permissions);
}
