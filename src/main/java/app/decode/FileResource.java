/*
 * Glide resource holding one non-null File, reported with size 1 and nothing to release.
 */
package app.decode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

import java.io.File;

public final class FileResource implements Resource {
    public final File file;

    @Override
    @NonNull
    public final Object get() {
        return this.file;
    }

    @Override
    @NonNull
    public final Class<File> getResourceClass() {
        // Uses the runtime class of the held file.
        return (Class<File>) this.file.getClass();
    }

    @Override
    public final int getSize() {
        // Fixed size of 1 for any file.
        return 1;
    }

    @Override
    public final void recycle() {
    }

    public FileResource(final File file) {
        // Glide's Preconditions throws NullPointerException with this message for a null file.
        Preconditions.checkNotNull(file, "Argument must not be null");
        this.file = file;
    }
}
