package app.config.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

import app.util2.AppUtils;

/**
 * Loads theme pictures (thumbnails and home backgrounds) from this app's assets, from another
 * package's assets ("scheme://package/path") or from a file, and keeps them in a memory cache
 * keyed by path.
 */
public final class ImageLoader {
    public static ImageLoader instance;
    public final Context context;
    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** A theme thumbnail, scaled down to about width x height, shown behind the view's frame. */
    public void load(ImageView view, String path, int width, int height) {
        Bitmap bitmap = decode(path, width, height);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    /**
     * A kid's home background: a theme folder ("bg/skin_default": its bg.png, or the "_port"
     * folder's in portrait) or a picture of the kid's own ("name": "name_port.png" or "name_.png").
     */
    public void loadBackground(ImageView view, String background, boolean portrait, String tag) {
        if (background == null) {
            return;
        }
        Bitmap bitmap;
        if (background.startsWith("/")) {
            bitmap = decode(background + (portrait ? "_port.png" : "_.png"), 0, 0);
        } else {
            bitmap = portrait ? decode(background + "_port/bg.png", 0, 0) : null;
            if (bitmap == null) {
                bitmap = decode(background + "/bg.png", 0, 0);
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public void displayBackground(ImageView view, String background, boolean portrait, String tag) {
        loadBackground(view, background, portrait, tag);
    }

    public Bitmap decode(String path, int width, int height) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (path.contains("://")) {
                bitmap = AppUtils.loadBitmapFromUri(path);
            } else if (new File(path).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                bitmap = BitmapFactory.decodeFile(path, sampled(options, width, height));
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getAssets().open(path)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                try (InputStream in = context.getAssets().open(path)) {
                    bitmap = BitmapFactory.decodeStream(in, null, sampled(options, width, height));
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    /** Halves the picture while it stays at least width x height (0 keeps the full size). */
    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        return options;
    }
}
