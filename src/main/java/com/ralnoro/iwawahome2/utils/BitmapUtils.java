package com.ralnoro.iwawahome2.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers of the wheel kid home.
 */
public final class BitmapUtils {

	public static void recycledBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** A new, drawable-on copy of the bitmap scaled to width x height. */
	public static Bitmap getBitmapThumbnail(Bitmap bitmap, int width, int height) {
		Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(thumbnail).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return thumbnail;
	}
}
