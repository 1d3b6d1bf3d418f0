// Stand-in for xUtils3's ImageDecoder: decodes an image file (the options and cancel token are not used).
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.xutils.common.Callback;

import java.io.File;
import java.io.IOException;

public final class ImageDecoder {
    private ImageDecoder() {
    }

    public static Bitmap decodeBitmap(File file, ImageOptions options, Callback.Cancelable cancelable) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        return bitmap;
    }
}
