/*
 * Writes a bitmap as a PNG file to the theme activity's pathTwo on a background thread. On success
 * it sets secondImageReady and sends message 0 to loadHandler. On failure it clears pathTwo and
 * does neither.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class ThemePreviewSaveThread extends Thread {
    public final KidChangeThemeActivity activity;
    public final String filePath;
    public final Bitmap bitmap;

    public ThemePreviewSaveThread(KidChangeThemeActivity activity, String filePath, Bitmap bitmap) {
        this.activity = activity;
        this.filePath = filePath;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        KidChangeThemeActivity activity = this.activity;
        File file = new File(this.filePath + activity.suffixTwo);
        FileOutputStream fileOutputStream = null;
        // This delete runs before the try, so it happens even when opening pathTwo later fails.
        // File.delete reports failure by its return value rather than by throwing.
        file.delete();
        try {
            fileOutputStream = new FileOutputStream(activity.pathTwo);
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
            activity.secondImageReady = true;
            activity.loadHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            activity.pathTwo = null;
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception unused) {
            }
        }
    }
}
