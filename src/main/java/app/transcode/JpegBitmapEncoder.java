/*
 * Encodes a bitmap resource as JPEG at quality 100 into an in-memory stream, recycles the
 * resource, and returns the bytes; options are ignored.
 */
package app.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bytes.BytesResource;
import app.options.Options;
import app.resource.Resource;

import java.io.ByteArrayOutputStream;

public final class JpegBitmapEncoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format;
    public final int quality;

    public JpegBitmapEncoder() {
        this.format = Bitmap.CompressFormat.JPEG;
        this.quality = 100;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        resource.get().compress(format, quality, byteStream);
        // Recycling happens after compress has written all bytes, so callers must not use the
        // resource once this returns.
        resource.recycle();
        return new BytesResource(byteStream.toByteArray());
    }
}
