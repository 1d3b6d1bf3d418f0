/*
 * Does the same job as CardBackgroundSaveThread for the second image. It uses bgSuffixAlt and
 * newBgPathAlt, and sets listReady instead of bitmapReady. Both threads post the same message 0 to
 * themeHandler, so each finished save arrives there as its own message.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class CardThumbnailSaveThread extends Thread {
    public final KidChangeCardThemeActivity activity;
    public final Bitmap bitmap;
    public final String path;

    public CardThumbnailSaveThread(KidChangeCardThemeActivity activity, String path, Bitmap bitmap) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        KidChangeCardThemeActivity themeActivity = this.activity;
        // Unlike the background thread, the old file is deleted outside the try block.
        new File(this.path + themeActivity.bgSuffixAlt).delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(themeActivity.newBgPathAlt);
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            themeActivity.listReady = true;
            themeActivity.themeHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            // On failure newBgPathAlt becomes null and listReady stays as it was.
            themeActivity.newBgPathAlt = null;
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }
}
