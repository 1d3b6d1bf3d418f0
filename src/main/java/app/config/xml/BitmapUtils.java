/*
 * Converts a Drawable to a Bitmap, returning the backing bitmap when there is one and otherwise
 * rendering the drawable onto a new canvas.
 */
package app.config.xml;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.ralnoro.zalvovex.iwawahome.R;
import android.content.Context;

/**
 * Helper class for converting drawables to bitmaps.
 */
public final class BitmapUtils {
    /**
     * Convert a drawable to a bitmap object.
     *
     * @param app        context
     * @param drawable   to convert
     * @return {@link Bitmap} representation of the drawable
     */
    public static Bitmap toBitmap(Context app, Drawable drawable) {
        // Below API 26, only BitmapDrawable is handled; any other drawable fails the cast and the
        // method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                return ((BitmapDrawable) drawable).getBitmap();
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        } else {
            Bitmap bit;
            try {
                if (drawable instanceof BitmapDrawable) {
                    bit = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // The drawable is rendered at its intrinsic size. If either dimension is not
                    // positive, for instance -1 for a drawable with no intrinsic size,
                    // createBitmap throws and the catch supplies the fallback.
                    bit = Bitmap.createBitmap(
                                    drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight(),
                                    Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bit);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // The fallback is the bitmap of the ic_default drawable resource.
                bit = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.ic_default)).getBitmap();
            }
            return bit;
        }
    }
}
