/*
 * Encodes a drawable resource to bytes by its runtime type. A BitmapDrawable's bitmap is wrapped
 * with bitmapPool by BitmapResource.obtain and JPEG-encoded by bitmapEncoder; a GifDrawable
 * resource goes whole to gifEncoder; any other drawable gives null.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.BitmapResource;
import app.gif.GifDrawable;
import app.options.Options;
import app.pool.BitmapPool;
import app.resource.Resource;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    public final JpegBitmapEncoder bitmapEncoder;
    public final GifBytesTranscoder gifEncoder;
    public final BitmapPool bitmapPool;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool,
                                   @NonNull JpegBitmapEncoder bitmapEncoder,
                                   @NonNull GifBytesTranscoder gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The new wrapper, not the incoming resource, is what JpegBitmapEncoder recycles after
            // compressing.
            Resource<Bitmap> bitmapResource =
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapEncoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            // The double cast through raw Resource is unchecked; the instanceof test above is what
            // makes it hold.
            return gifEncoder.transcode((Resource<GifDrawable>) (Resource) toTranscode, options);
        }
        return null;
    }
}
