/*
 * Writes a bitmap to disk as PNG on its own thread and reports to KidChangeCardThemeActivity. It
 * deletes the file at path plus the activity's bgSuffix, writes the bitmap to newBgPath, then sets
 * bitmapReady and posts empty message 0 to themeHandler.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class CardBackgroundSaveThread extends Thread {
    public final KidChangeCardThemeActivity activity;
    public final Bitmap bitmap;
    public final String path;

    public CardBackgroundSaveThread(KidChangeCardThemeActivity activity, String path, Bitmap bitmap) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        KidChangeCardThemeActivity themeActivity = this.activity;
        FileOutputStream out = null;
        try {
            new File(this.path + themeActivity.bgSuffix).delete();
            out = new FileOutputStream(themeActivity.newBgPath);
            // For PNG the quality argument 80 is ignored, because the format is lossless.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            themeActivity.bitmapReady = true;
            themeActivity.themeHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            // A failure before the flag is set leaves bitmapReady unchanged, posts no message and
            // sets newBgPath to null.
            themeActivity.newBgPath = null;
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }
}
