/*
 * Looks up transcoders between classes from a list of entries, each pairing a source class, a
 * target class and a transcoder; both lookups lock on the registry.
 */
package app.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class TranscoderRegistry {
    public final ArrayList<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(@NonNull Class<Z> decodedClass,
                                                                      @NonNull Class<R> transcodedClass) {
        // If the wanted class is already a supertype of the decoded one, the shared identity
        // transcoder is returned; asking for Drawable from BitmapDrawable hits this.
        if (transcodedClass.isAssignableFrom(decodedClass)) {
            @SuppressWarnings("unchecked")
            ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) UnitTranscoder.IDENTITY;
            return result;
        }
        // Entries are scanned in list order and the first whose source accepts decodedClass and
        // whose target fits transcodedClass wins; an entry (Drawable, byte[]) serves a
        // (BitmapDrawable, byte[]) request.
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.sourceClass.isAssignableFrom(decodedClass)
                    && transcodedClass.isAssignableFrom(entry.targetClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from " + decodedClass + " to "
                + transcodedClass);
    }

    @NonNull
    public synchronized ArrayList getTranscodeClasses(@NonNull Class decodeClass, @NonNull Class transcodeClass) {
        ArrayList result = new ArrayList<>();
        // Unlike getTranscoder, nothing is thrown here: with no match the list is empty, and it
        // gains transcodeClass once per matching entry.
        if (transcodeClass.isAssignableFrom(decodeClass)) {
            result.add(transcodeClass);
            return result;
        }

        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.sourceClass.isAssignableFrom(decodeClass)
                    && transcodeClass.isAssignableFrom(entry.targetClass)) {
                result.add(transcodeClass);
            }
        }
        return result;
    }

    public static final class TranscoderEntry<Z, R> {
        public final Class<Z> sourceClass;
        public final Class<R> targetClass;
        public final ResourceTranscoder<Z, R> transcoder;

        public TranscoderEntry(@NonNull Class<Z> sourceClass, @NonNull Class<R> transcodeClass,
                               @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.sourceClass = sourceClass;
            this.targetClass = transcodeClass;
            this.transcoder = transcoder;
        }
    }
}
