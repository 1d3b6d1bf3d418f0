/*
 * Glide decoder that accepts every source and wraps it in a FileResource. Width, height and
 * options are ignored.
 */
package app.decode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public final class FileDecoder implements ResourceDecoder {
    @Override
    public final boolean handles(@NonNull final Object o, @NonNull final Options options) throws IOException {
        // Claims every input, so decode's cast is what rejects a non-File source.
        return true;
    }

    @Override
    public final Resource decode(@NonNull final Object o, final int width, final int height, @NonNull final Options options) throws IOException {
        // A non-File source throws ClassCastException here.
        return new FileResource((java.io.File)o);
    }
}
