/*
 * Handles the camera permission result. On denial it shows a dialog that cannot be cancelled and
 * whose only OK button dismisses it. On grant it takes a fresh target path and launches the system
 * camera with request code 1011, so the result returns to WelcomeActivity.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ralnoro.zalvovex.iwawahome.R;

import java.io.File;

import permission.PermissionCallback;
import app.config.xml.PhotoPicker;

public final class CameraPermissionCallback implements PermissionCallback {
    public final WelcomeActivity activity;

    public CameraPermissionCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDenied() {
        AlertDialog.Builder builderMessage = new AlertDialog.Builder(this.activity).setTitle(R.string.permisson_dlg_title).setMessage(R.string.permisson_dlg_msg_camera);
        builderMessage.setPositiveButton(R.string.permisson_dlg_btn_ok, new DismissDialogListener()).setCancelable(false).show();
    }

    @Override
    public final void onGranted() {
        PhotoPicker.deleteTempFile();
        PhotoPicker.tempPath = PhotoPicker.newImagePath();
        File file = new File(PhotoPicker.tempPath);
        // Removes any file already at the new path before the camera writes there.
        file.delete();
        Uri uri;
        // Android 10 and later get a media-store Uri from PhotoPicker, also kept in
        // pendingMediaUri. Android 7 to 9 wrap the file through the app's FileProvider authority,
        // since plain file Uris cannot be shared there. Older versions pass the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = PhotoPicker.createImageUri(this.activity);
            PhotoPicker.pendingMediaUri = uri;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("mCameraUri:");
        sb.append(PhotoPicker.pendingMediaUri);
        System.out.println(sb.toString());
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Gives the camera app read and write access to the Uri. The "output" extra is the key of
        // MediaStore.EXTRA_OUTPUT, telling the camera where to save.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("output", uri);
        this.activity.startActivityForResult(intent, 1011);
    }
}
