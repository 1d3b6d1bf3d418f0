/*
 * Plain data holder describing an image export: format, location, size, quality.
 */
package app.image.export;

import android.graphics.Bitmap;

public final class ExportOptions {
    public Bitmap.CompressFormat format;
    public String directory;
    public String fileName;
    public int width;
    public int height;
    public int quality;
}
