/*
 * Writes a bitmap as a PNG file to the theme activity's pathOne on a background thread. On success
 * it sets firstImageReady and sends message 0 to the activity's loadHandler. On any failure it
 * clears pathOne instead, and it neither sets the flag nor sends the message.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class ThemeImageSaveThread extends Thread {
    public final KidChangeThemeActivity activity;
    public final String filePath;
    public final Bitmap bitmap;

    public ThemeImageSaveThread(KidChangeThemeActivity activity, String filePath, Bitmap bitmap) {
        this.activity = activity;
        this.filePath = filePath;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        FileOutputStream fileOutputStream = null;
        try {
            // Removes the file named by filePath plus suffixOne before writing; the write itself
            // goes to pathOne.
            new File(this.filePath + this.activity.suffixOne).delete();
            fileOutputStream = new FileOutputStream(this.activity.pathOne);
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);
            this.activity.firstImageReady = true;
            this.activity.loadHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            this.activity.pathOne = null;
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
