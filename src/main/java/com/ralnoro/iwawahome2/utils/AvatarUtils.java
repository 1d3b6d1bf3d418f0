package com.ralnoro.iwawahome2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.xml.PhotoPicker;

/**
 * Avatar pictures of the older kid account screen, on PhotoPicker: a photo (request 1011) or a
 * gallery pick (1012) is cropped (1013) into a file under files/image/avatar, the custom avatars.
 */
public final class AvatarUtils {
    public static void clearTemp() {
        PhotoPicker.deleteTempFile();
    }

    public static void startCamera(Activity activity) {
        PhotoPicker.pendingMediaUri = PhotoPicker.createImageUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoPicker.pendingMediaUri);
        activity.startActivityForResult(intent, 1011);
    }

    public static void startGallery(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1012);
    }

    public static void pickImage(Activity activity) {
        PhotoPicker.cropLastImage((HomeBaseActivity) activity);
    }

    public static void cropImage(Uri uri, Activity activity) {
        PhotoPicker.startCrop(uri, (HomeBaseActivity) activity);
    }

    public static String getImagePath(Activity activity, Intent data) {
        return PhotoPicker.saveCroppedBitmap(activity, data);
    }

    public static List getCustomAvatars(Context context) {
        List avatars = new ArrayList();
        File[] files = new File(context.getFilesDir(), "image/avatar").listFiles();
        if (files != null) {
            for (File file : files) {
                avatars.add(file.getAbsolutePath());
            }
        }
        return avatars;
    }

    public static void deleteAvatar(String avatar) {
        new File(avatar).delete();
    }
}
