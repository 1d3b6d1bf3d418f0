/*
 * Glide target that requests a 160 by 160 bitmap. On success it stores the bitmap in
 * ParentFamilyQRCodeActivity.qrCodeBitmap and then runs the activity's qrCodeTask on the shared
 * app executor. On failure it runs the task without setting the bitmap.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import executors.AppExecutors;

/**
 * Stores the loaded bitmap on the activity and starts its QR code task.
 */
public final class QrCodeTarget
        extends BaseTarget<android.graphics.Bitmap> {

    public final ParentFamilyQRCodeActivity activity;

    public QrCodeTarget(final ParentFamilyQRCodeActivity activity) {
        this.activity = activity;
    }

    /**
     * getSize answers immediately, so Glide never holds a pending size callback that needs
     * removing.
     */
    @Override
    public void removeCallback(@NonNull final SizeReadyCallback callback) {
        // No op
    }

    @Override
    public void onResourceReady(@NonNull final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
        Bitmap bitmap = resource;
        // Stored before the task starts so the task can read it.
        activity.qrCodeBitmap = bitmap;
        activity.qrCodeTask.executeOnExecutor(
                AppExecutors.getInstance().executor);
    }

    @Override
    public void getSize(@NonNull final SizeReadyCallback callback) {
        if (!Util.isValidDimensions(160, 160)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: 160 and height: 160, either provide dimensions in the constructor or call override()");
        }
        callback.onSizeReady(160, 160);
    }

    @Override
    public void onLoadFailed(@Nullable final Drawable errorDrawable) {
        // qrCodeBitmap keeps whatever value it had before, which may be null.
        activity.qrCodeTask.executeOnExecutor(
                AppExecutors.getInstance().executor);
    }
}
