/*
 * Describes a cached download entry and decides whether it corresponds to a given download
 * connection.
 */
package app.files;

import app.download.DownloadConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public abstract class CacheEntryInfo {
    public static final File EMPTY_FILE = new File("");

    @NonNull public abstract String getKey();
    @Nullable public abstract String getChecksum();
    @NonNull public abstract File getFile();
    @NonNull public abstract File getDirectory();
    public abstract int getVersion();

    /**
     * Keys must match first. A non-empty key with a non-empty directory then matches on an equal
     * file, or on an equal directory with equal non-null checksums.
     */
    public final boolean matches(final DownloadConnection connection) {
        if (!this.getKey().equals(connection.key)) {
            return false;
        }
        final String key = this.getKey();
        final String s = "";
        // An empty key or empty directory never matches, even when the keys are equal.
        if (!key.equals(s) && !this.getDirectory().equals(CacheEntryInfo.EMPTY_FILE)) {
            if (this.getFile().equals(connection.file)) {
                return true;
            }
            // Example: a different file in the same directory with checksum "x" on both sides
            // matches; in a different directory it does not.
            if (!this.getDirectory().equals(connection.directory)) {
                return false;
            }
            final String checksum = this.getChecksum();
            final String a = connection.checksum.value;
            if (a != null && checksum != null && a.equals(checksum)) {
                return true;
            }
        }
        return false;
    }
}
