/*
 * Drives the pick, crop and save steps for an avatar image, and keeps progress in static fields
 * shared between calls. startCrop, or cropLastImage restarting from pendingMediaUri or tempPath,
 * chooses the crop output for the API level and records it in outputUri. Before Q it also records
 * cameraUri and tempPath. It then launches the system crop action, falling back to uCrop. After
 * the crop returns, saveCroppedBitmap decodes the result, writes a PNG into the app's files
 * directory, and deletes the intermediate files and MediaStore rows, clearing the fields. Because
 * the state is static, overlapping sequences overwrite each other's fields.
 */
package app.config.xml;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity;
import com.ralnoro.iwawahome2.ui.KidAccountEditActivity;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.UCrop;
import app.util.TextUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PhotoPicker {
    /**
     * Path of an intermediate copy of the source image. Before Q, startCrop sets it from the
     * inserted MediaStore row's DATA column. deleteTempFile removes the file and clears the field.
     */
    public static String tempPath;
    /**
     * Before Q, holds a Uri parsed from the plain path built by newImagePath, with no scheme.
     * saveCroppedBitmap therefore reads and deletes it through getPath().
     */
    public static Uri cameraUri;
    /**
     * Not assigned in these methods. cropLastImage reads it on Q and later, and saveCroppedBitmap
     * deletes the matching MediaStore row and then clears it.
     */
    public static Uri pendingMediaUri;
    /**
     * Where the crop result is written: a MediaStore row on Q, a FileProvider Uri on R and later,
     * and a file Uri before Q. saveCroppedBitmap clears it only on Q, after deleting that row.
     */
    public static Uri outputUri;

    /**
     * Shared by newImagePath and saveCroppedBitmap. Both call nextName inside synchronized
     * (namer), because nextName changes lastTimeMillis and sequence.
     */
    public static final DateFileNamer namer = new DateFileNamer();

    static {
        namer.format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    /**
     * Inserts an empty image row and returns its content Uri. ContentResolver.insert may return
     * null. External storage is used when it is mounted, otherwise internal.
     */
    public static Uri createImageUri(Activity context) {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Safe to call repeatedly: a null path returns at once. The field is cleared whether or not
     * delete succeeds.
     */
    public static void deleteTempFile() {
        if (tempPath == null) {
            return;
        }
        new File(tempPath).delete();
        tempPath = null;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * getColumnIndexOrThrow throws if that column is absent. The finally block closes the cursor
     * on both paths.
     */
    public static String getFilePathFromUri(KidAccountEditActivity context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, filePathColumn, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Builds an absolute path with no Uri scheme: the external storage root, then a
     * namer-generated name, then ".jpg".
     */
    public static String newImagePath() {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        builder.append(File.separator);
        long time = System.currentTimeMillis();
        String name;
        synchronized (namer) {
            name = namer.nextName(time);
        }
        builder.append(name);
        builder.append(".jpg");
        return builder.toString();
    }

    public static final class DateFileNamer {
        public SimpleDateFormat format;
        public long lastTimeMillis;
        public int sequence;

        /**
         * Names repeat within one wall-clock second, so a suffix keeps them apart. For example,
         * nextName(5000) returns the formatted time with sequence reset to 0. nextName(5400) falls
         * in the same second 5 and gets "_1" appended. nextName(6100) is in second 6, so it resets
         * and has no suffix.
         */
        public final String nextName(long time) {
            String dateStr = format.format(new Date(time));
            // Compares whole seconds, not elapsed milliseconds. 5999 and 6001 count as different
            // seconds even though they are 2 ms apart.
            if (time / 1000 != lastTimeMillis / 1000) {
                // 相隔时间超过1秒，新建序列
                lastTimeMillis = time;
                sequence = 0;
            } else {
                // 相隔时间在1秒内，后缀+1
                sequence++;
                dateStr += ("_" + sequence);
            }
            return dateStr;
        }
        
    }

    /**
     * Reads the crop result from outputUri on Q and later, or from cameraUri before Q. It saves
     * the image as filesDir/image/avatar/<name>.png and returns that path, or null if nothing
     * decoded. The cleanup below runs either way.
     */
    public static String saveCroppedBitmap(Context context, Intent intent) {
        Bitmap bmp = null;
        Bundle extras = intent.getExtras();
        String avatarPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(outputUri, "r");
                FileDescriptor descriptor = fd.getFileDescriptor();
                bmp = BitmapFactory.decodeFileDescriptor(descriptor);
            } catch (Exception e) {
                TextUtil.printError(e, new StringBuilder("Exception------------:"), System.out);
            }
        } else {
            FileInputStream fis;
            BitmapFactory.Options option = null;
            try {
                fis = new FileInputStream(cameraUri.getPath());
                // Before Q, the decode targets 256 by 256, matching the outputX and outputY that
                // startCrop requests.
                option = BitmapOptions.createOptions(fis, 256F, 256F);
                bmp = BitmapFactory.decodeStream(
                        context.getContentResolver().openInputStream(Uri.parse("file:///" + cameraUri)), null, option);
            } catch (Exception ignored) {

            }
        }

        System.out.println("bmp-------:" + bmp);
        if (bmp != null) {
            long time = System.currentTimeMillis();
            StringBuilder name = new StringBuilder();
            name.append(context.getFilesDir().toString() + "/image/avatar/");
            String fileName;
            synchronized (namer) {
                fileName = namer.nextName(time);
            }
            name.append(fileName);
            name.append(".png");
            avatarPath = name.toString();
            System.out.println("path-------:" + avatarPath);
            File imageFile = new File(avatarPath);
            File parentFile = imageFile.getParentFile();
            // Creates image/avatar under the files directory on first use. Without it, the
            // FileOutputStream constructor would fail.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(avatarPath);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        }

        // Removes the intermediate temp file and, before Q, the crop output file, so only the
        // saved PNG remains.
        deleteTempFile();
        if (cameraUri != null) {
            File file = new File(cameraUri.getPath());
            file.delete();
            cameraUri = null;

        }
        // 删除调取系统裁剪的源图片文件
        if (pendingMediaUri != null) {
            Uri uri;
            // Rebuilds a MediaStore Uri from the last path segment of pendingMediaUri, so that
            // segment must be the row id. For example, ".../images/media/42" becomes the chosen
            // content root plus "/42".
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        pendingMediaUri.toString().substring(pendingMediaUri.toString().lastIndexOf("/") + 1));
            } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        pendingMediaUri.toString().substring(pendingMediaUri.toString().lastIndexOf("/") + 1));
            }
            context.getContentResolver().delete(uri, null, null);
            pendingMediaUri = null;
        }
        // 删除调取系统裁剪的缓存文件
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && outputUri != null) {
            Uri uri;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        outputUri.toString().substring(outputUri.toString().lastIndexOf("/") + 1));
            } else {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        outputUri.toString().substring(outputUri.toString().lastIndexOf("/") + 1));
            }
            context.getContentResolver().delete(uri, null, null);
            outputUri = null;
        }

        return avatarPath;
    }

    /**
     * The source is uri; the output location depends on the API level. R and later use a new file
     * in the app's images/avatars directory, shared through FileProvider. Q uses a new MediaStore
     * row. Earlier releases copy the source into MediaStore and crop that copy, writing to a file
     * path from newImagePath. The result comes back with request code 1013 from the system crop,
     * or 69 from uCrop.
     */
    public static void startCrop(Uri uri, HomeBaseActivity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File outputImage = null;
            try {
                File fileDir;
                // App-internal storage is used only when external storage is not mounted and is
                // removable. Otherwise the app's external files directory is used.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable()) {
                    fileDir = new File(activity.getFilesDir(), "images/avatars");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                } else {
                    fileDir = new File(activity.getExternalFilesDir(null), "images/avatars");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                }
                outputImage = new File(fileDir, "" + System.currentTimeMillis() + ".jpg");
                int i = 1;
                // If the millisecond name is taken, an increasing suffix is added until a free
                // name is found, for example "<millis>_1.jpg", then "<millis>_2.jpg".
                while (outputImage.exists()) {
                    outputImage = new File(fileDir, "" + System.currentTimeMillis() + '_' + i + ".jpg");
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the directory or file could not be prepared, no crop is launched.
            if (outputImage == null) {
                return;
            }
            // The authority must match a FileProvider declared for this package. Otherwise
            // getUriForFile throws.
            outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", outputImage);
            PhotoPicker.outputUri = outputUri;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputUri = createImageUri(activity);
            PhotoPicker.outputUri = outputUri;
        } else {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                // insertImage returns the new row as a string Uri, or null. A failed copy leaves
                // uri as the original source.
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", "");

                if (path != null) {
                    Uri insertedUri = Uri.parse(path);
                    PhotoPicker.deleteTempFile();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        filePathColumn = new String[]{MediaStore.Images.Media.RELATIVE_PATH};
                    }
                    Cursor cursor = activity.getContentResolver().query(insertedUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Stores the file path of the inserted copy. saveCroppedBitmap later removes
                    // it through deleteTempFile.
                    tempPath = cursor.getString(columnIndex);
                    cursor.close();
                    uri = insertedUri;
                }
            } catch (IOException ignored) {

            }
            cameraUri = Uri.parse(newImagePath());
            outputUri = Uri.parse("file://" + cameraUri);
        }

        intent.setDataAndType(uri, "image/*");
        // Asks for a square 256 by 256 crop. With return-data false, the result is written to
        // EXTRA_OUTPUT rather than returned as a bitmap in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", false);

        // The output Uri travels as an extra, not as data, so FLAG_GRANT_READ_URI_PERMISSION does
        // not cover it. Write access is granted explicitly to every activity that resolves the
        // crop intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName, PhotoPicker.outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        try {
            // Throws when no activity handles the crop action. That case falls through to uCrop.
            activity.startActivityForResult(intent, 1013);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // fall back to the bundled uCrop screen when no system crop activity is available
                UCrop crop = UCrop.of(uri, outputUri);
                Bundle options = new Bundle();
                // The option keys set a 1:1 aspect ratio and a 256 pixel maximum size, matching
                // the system crop request. The result arrives with request code 69 rather than
                // 1013, so the caller must handle both.
                options.putFloat("com.yalantis.ucrop.AspectRatioX", 1.0F);
                options.putFloat("com.yalantis.ucrop.AspectRatioY", 1.0F);
                options.putInt("com.yalantis.ucrop.MaxSizeX", 256);
                options.putInt("com.yalantis.ucrop.MaxSizeY", 256);
                Intent cropIntent = crop.getIntent(activity);
                cropIntent.setClass(activity, UCropActivity.class);
                cropIntent.putExtras(options);
                activity.startActivityForResult(cropIntent, 69);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Restarts cropping from the last source. On Q and later this is pendingMediaUri. Before Q it
     * is the temp file, which must still exist. A missing file clears tempPath and starts nothing.
     */
    public static void cropLastImage(HomeBaseActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startCrop(pendingMediaUri, activity);
        } else {
            if (tempPath == null) {
                return;
            }
            File file = new File(tempPath);
            if (!file.exists()) {
                tempPath = null;
                return;
            }
            startCrop(Uri.fromFile(file), activity);
        }
    }
}
