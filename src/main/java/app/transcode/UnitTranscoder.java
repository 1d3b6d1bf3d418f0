/*
 * Passes a resource through unchanged; IDENTITY is one shared instance that TranscoderRegistry
 * casts to any class pair where the target is a supertype of the source.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;
import app.resource.Resource;

// Identity transcoder (Z -> Z passthrough)
public final class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {

    public static final UnitTranscoder<?> IDENTITY = new UnitTranscoder<>();

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options) {
        return toTranscode;
    }
}
