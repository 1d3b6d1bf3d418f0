/*
 * Turns a Bitmap resource into a BitmapDrawable resource by pairing it with the Resources given at
 * construction; the options are not consulted.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.BitmapDrawableResource;
import app.options.Options;
import app.resource.Resource;

// Wraps a Bitmap resource + Resources -> BitmapDrawable
public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    /**
     * Passed into every BitmapDrawableResource this transcoder creates.
     */
    public final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = resources;
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        // A null input returns null rather than a wrapper.
        if (toTranscode == null) {
            return null;
        }
        return new BitmapDrawableResource(resources, toTranscode);
    }
}
