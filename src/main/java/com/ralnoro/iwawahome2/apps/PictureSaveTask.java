/*
 * Saves the photo that PictureTakenCallback left in CameraActivity.capturedBitmap off the main
 * thread, then returns the camera screen to its ready state. doInBackground refreshes the
 * activity's capture angles and then picks a path by API level. On API 29+ it inserts a MediaStore
 * row and writes the JPEG through it; earlier it writes a file from createOutputFile, tags its
 * EXIF and registers it. onPostExecute, on the main thread, shows the new thumbnail, restarts the
 * preview and re-enables what takePhoto disabled.
 */
package com.ralnoro.iwawahome2.apps;


import app.util.TextUtil;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;


import com.ralnoro.zalvovex.iwawahome.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PictureSaveTask extends AsyncTask<Void, Void, Void> {
    /**
     * Link to the activity whose bitmap, angles, storage helpers and views are used.
     */
    public final PictureTakenCallback callback;
    /**
     * Camera that took the picture; onPostExecute restarts its preview.
     */
    public final Camera camera;

    public PictureSaveTask(PictureTakenCallback pictureTakenCallback, Camera camera) {
        this.callback = pictureTakenCallback;
        this.camera = camera;
    }

    @Override
    public final Void doInBackground(Void... params) {
        PictureTakenCallback pictureTakenCallback = this.callback;
        CameraActivity cameraActivity = pictureTakenCallback.activity;
        // Run at save time so cameraAngle and cameraDegree match the current device orientation,
        // both for the MediaStore orientation column and for the EXIF tag.
        cameraActivity.updateCameraAngles();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bitmap bitmap = cameraActivity.capturedBitmap;
            // kid must be non-null; the file goes under DCIM/zalvoVex/<kid name>.
            String relativePath = "DCIM/zalvoVex/" + cameraActivity.kid.getName();
            System.out.println("relativePath----------:" + relativePath);
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", fileName);
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("title", fileName);
            contentValues.put("orientation", Integer.valueOf(cameraActivity.cameraDegree));
            System.out.println("cameraAngle--------------:" + cameraActivity.cameraAngle);
            System.out.println("cameraDegree--------------:" + cameraActivity.cameraDegree);
            contentValues.put("relative_path", relativePath);
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // When insert returns null, no output stream is opened and nothing is compressed.
            Uri insertUri = cameraActivity.getContentResolver().insert(uri, contentValues);
            System.out.println("insertUri:" + insertUri);
            OutputStream outputStream = null;
            try {
                if (insertUri != null) {
                    // lastFilePath becomes the content URI string, which showPhotoThumbnail loads
                    // in onPostExecute.
                    CameraActivity.lastFilePath = insertUri.toString();
                    outputStream = cameraActivity.getContentResolver().openOutputStream(insertUri);
                    // the last path segment must be the numeric media id
                    String[] segments = insertUri.toString().split("/");
                    Long.parseLong(segments[segments.length - 1]);
                }
                // If that parse throws, the catch below skips compression and EXIF, and the stream
                // is still closed in finally.
                if (outputStream != null) {
                    System.out.println("10saveBitmapInMediaStore:" + bitmap);
                    // JPEG at quality 80; this path leaves the bitmap unrecycled.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    System.out.println("11saveBitmapInMediaStore:" + bitmap);
                }
                // The row is reopened read-write so its EXIF can be edited in place: orientation
                // from cameraAngle plus fixed Make and Model tags. The descriptor is closed even
                // if saving the tags fails.
                ParcelFileDescriptor descriptor = cameraActivity.getContentResolver().openFileDescriptor(insertUri, "rw");
                if (descriptor != null) {
                    try {
                        ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
                        exif.setAttribute("Orientation", String.valueOf(cameraActivity.cameraAngle));
                        exif.setAttribute("Make", "iphone 6");
                        exif.setAttribute("Model", "Tmq");
                        exif.saveAttributes();
                    } finally {
                        descriptor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("fail: " + e.getCause());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("fail in close: " + e.getCause());
                    }
                }
            }
        } else {
            Bitmap bitmap = cameraActivity.capturedBitmap;
            // Before API 29, createOutputFile also sets lastFilePath. A null file makes the
            // FileOutputStream constructor throw, and the outer catch ends the save with nothing
            // written.
            File outputFile = cameraActivity.createOutputFile(1);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try {
                    System.out.println("7saveBitmapInExternalStorage:" + bitmap);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                    bufferedOutputStream.flush();
                } finally {
                    bufferedOutputStream.close();
                }
                // Recycled once written, while capturedBitmap still refers to it.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                System.out.println("9saveBitmapInExternalStorage:" + bitmap);
                String name = outputFile.getName();
                String title = name.substring(0, name.lastIndexOf("."));
                System.out.println("cameraAngle--------------:" + cameraActivity.cameraAngle);
                System.out.println("cameraDegree--------------:" + cameraActivity.cameraDegree);
                // EXIF is edited after the stream is closed, so the tags are rewritten in a
                // complete file.
                ExifInterface exif = new ExifInterface(outputFile.toString());
                exif.setAttribute("Orientation", String.valueOf(cameraActivity.cameraAngle));
                exif.saveAttributes();
                // Registers the file with its path, size and dimensions. Width and height come
                // from the activity camera's current picture size rather than the bitmap, so
                // activity.camera must still be open.
                ContentValues contentValues = new ContentValues(9);
                contentValues.put("title", title);
                contentValues.put("_display_name", name);
                contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("orientation", Integer.valueOf(cameraActivity.cameraDegree));
                contentValues.put("_data", CameraActivity.lastFilePath);
                contentValues.put("_size", Long.valueOf(outputFile.length()));
                Camera.Size pictureSize = cameraActivity.camera.getParameters().getPictureSize();
                contentValues.put("width", Integer.valueOf(pictureSize.width));
                contentValues.put("height", Integer.valueOf(pictureSize.height));
                try {
                    Uri pictureUri = cameraActivity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (pictureUri != null) {
                        // Both new-picture broadcasts go out only when the insert returned a row;
                        // a failed insert is logged and the saved file stays where it is.
                        cameraActivity.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", pictureUri));
                        cameraActivity.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", pictureUri));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    Log.e("CameraActivity", "Failed to write MediaStore" + th);
                }
                Log.i("pic", "ok!");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("pic", e.toString());
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // Also called directly on the main thread by PictureTakenCallback when no data arrived, so
        // nothing here assumes that a save happened.
        super.onPostExecute(result);
        System.out.println("onPostExecute");
        PictureTakenCallback pictureTakenCallback = this.callback;
        CameraActivity cameraActivity = pictureTakenCallback.activity;
        // Shows whatever lastFilePath holds now: the new capture, or the previous item if nothing
        // was saved.
        cameraActivity.showPhotoThumbnail();
        // A preview restart failure is only logged; the controls are restored regardless.
        try {
            this.camera.startPreview();
        } catch (Exception e) {
            TextUtil.printError(e, new StringBuilder("e:"), System.out);
        }
        cameraActivity.startButton.setClickable(true);
        cameraActivity.startButton.setImageResource(R.drawable.btn_paizhao_);
        if (cameraActivity.cameraCount <= 1) {
            cameraActivity.switchCameraButton.setVisibility(View.INVISIBLE);
        } else {
            cameraActivity.switchCameraButton.setVisibility(View.VISIBLE);
        }
        cameraActivity.switchVideoButton.setVisibility(View.VISIBLE);
        cameraActivity.photoLayout.setVisibility(View.VISIBLE);
        cameraActivity.photoThumb.setVisibility(View.VISIBLE);
        cameraActivity.photoBackground.setVisibility(View.VISIBLE);
        cameraActivity.backButton.setVisibility(View.VISIBLE);
        // Same flash rule as handler code 294 in CameraActivity.
        if (!cameraActivity.videoMode && cameraActivity.isFlashSupported() && cameraActivity.cameraId == 0) {
            cameraActivity.flashButton.setVisibility(View.VISIBLE);
            if (!cameraActivity.autoFlashSupported && cameraActivity.flashMode == 0) {
                cameraActivity.flashMode = 1;
            }
            cameraActivity.applyFlashMode();
        }
        // Done last: the back key works again.
        cameraActivity.canExit = true;
    }
}
