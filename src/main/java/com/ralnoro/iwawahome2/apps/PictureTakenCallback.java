/*
 * Receives the captured data from Camera.takePicture and turns it into the activity's
 * capturedBitmap, applying the configured flip and rotation for the current camera. It then hands
 * saving to PictureSaveTask on the shared AppExecutors executor. Decoding, flipping and rotating
 * run inside the callback itself; only encoding and storage run in the task.
 */
package com.ralnoro.iwawahome2.apps;

import executors.AppExecutors;

import app.config.xml.BitmapOptions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class PictureTakenCallback implements Camera.PictureCallback {
    /**
     * Activity whose fields are read and written; PictureSaveTask reaches the activity through
     * this field.
     */
    public final CameraActivity activity;

    public PictureTakenCallback(CameraActivity cameraActivity) {
        this.activity = cameraActivity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        int rotation;
        System.out.println("onPictureTaken");
        // With no data nothing is saved; the save task's onPostExecute still gives the controls
        // and the back key back.
        if (data == null) {
            Log.i("take pic", "faile!");
            new PictureSaveTask(this, camera).onPostExecute(null);
            return;
        }
        CameraActivity cameraActivity = this.activity;
        // Normal path: the data is JPEG and decodes directly.
        cameraActivity.capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (cameraActivity.capturedBitmap == null) {
            // not a JPEG: treat the data as an NV21 preview frame
            Camera.Size previewSize = cameraActivity.camera.getParameters().getPreviewSize();
            // Sized to the current preview. It is re-encoded at quality 80.
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            cameraActivity.capturedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        // Flips are per camera: id 0 uses backPictureFlip and id 1 frontPictureFlip. "X" mirrors
        // left to right and any other non-null value flips top to bottom; createBitmap returns a
        // new filtered bitmap that replaces capturedBitmap.
        if (cameraActivity.cameraId == 0 && cameraActivity.backPictureFlip != null) {
            Matrix matrix = new Matrix();
            if ("X".equalsIgnoreCase(cameraActivity.backPictureFlip)) {
                matrix.postScale(-1.0f, 1.0f);
            } else {
                matrix.postScale(1.0f, -1.0f);
            }
            Bitmap bitmap = cameraActivity.capturedBitmap;
            cameraActivity.capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cameraActivity.capturedBitmap.getHeight(), matrix, true);
        }
        if (cameraActivity.cameraId == 1 && cameraActivity.frontPictureFlip != null) {
            Matrix matrix = new Matrix();
            if ("X".equalsIgnoreCase(cameraActivity.frontPictureFlip)) {
                matrix.postScale(-1.0f, 1.0f);
            } else {
                matrix.postScale(1.0f, -1.0f);
            }
            Bitmap bitmap = cameraActivity.capturedBitmap;
            cameraActivity.capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cameraActivity.capturedBitmap.getHeight(), matrix, true);
        }
        // Rotation runs when either stored rotation is nonzero and uses the current camera's
        // value. With back 90 and front 0, a front picture is passed to BitmapOptions.rotate with
        // 0.
        if (cameraActivity.backRotation != 0 || cameraActivity.frontRotation != 0) {
            if (cameraActivity.cameraId == 0) {
                rotation = cameraActivity.backRotation;
            } else {
                rotation = cameraActivity.frontRotation;
            }
            cameraActivity.capturedBitmap = BitmapOptions.rotate(cameraActivity.capturedBitmap, rotation);
        }
        // The save runs on the AppExecutors executor instead of AsyncTask's default; onPostExecute
        // still comes back on the main thread.
        new PictureSaveTask(this, camera).executeOnExecutor(AppExecutors.getInstance().executor);
    }
}
