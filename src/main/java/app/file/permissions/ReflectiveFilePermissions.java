/*
 * Applies permission flags through the setter methods of java.io.File, which are looked up by
 * reflection once, at construction. Each call maps owner flags directly and collapses group and
 * others into the owner-only switch.
 */
package app.file.permissions;

import java.io.File;
import java.lang.reflect.Method;

import org.zeroturnaround.zip.ZipException;

public final class ReflectiveFilePermissions implements FilePermissions {
    public final Method executableSetter;
    public final Method readableSetter;
    public final Method writableSetter;

    /**
     * Any failed lookup here surfaces through the ZipException this constructor declares, and the
     * provider then moves on to its no-op fallback.
     */
    public ReflectiveFilePermissions() throws ZipException {
        InstantRecentlyDao.getMethod(File.class, "canExecute");
        this.executableSetter = InstantRecentlyDao.getMethod(File.class, "setExecutable", Boolean.TYPE, Boolean.TYPE);
        this.readableSetter = InstantRecentlyDao.getMethod(File.class, "setReadable", Boolean.TYPE, Boolean.TYPE);
        this.writableSetter = InstantRecentlyDao.getMethod(File.class, "setWritable", Boolean.TYPE, Boolean.TYPE);
    }

    @Override
    public final void applyPermissions(File file, PermissionFlags permissions) {
        // The second argument is owner-only, so it is true only when neither group nor others hold
        // the flag. Example: ownerExecute true, groupExecute true, othersExecute false gives
        // setExecutable(true, false), which grants execute to every user, not only the owner.
        InstantRecentlyDao.invoke(this.executableSetter, file, Boolean.valueOf(permissions.ownerExecute), Boolean.valueOf(!permissions.groupExecute && !permissions.othersExecute));
        InstantRecentlyDao.invoke(this.writableSetter, file, Boolean.valueOf(permissions.ownerWrite), Boolean.valueOf(!permissions.groupWrite && !permissions.othersWrite));
        InstantRecentlyDao.invoke(this.readableSetter, file, Boolean.valueOf(permissions.ownerRead), Boolean.valueOf(!permissions.groupRead && !permissions.othersRead));
    }
}
