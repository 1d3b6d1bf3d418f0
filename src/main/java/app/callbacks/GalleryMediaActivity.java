/*
 * Base screen for gallery lists that loads images and videos from the media store into GalleryInfo
 * items. loadMediaList builds one path per storage volume, or uses just the given path. For each
 * path it queries images through loadImageCursor and, when asked, videos through queryVideoCursor,
 * either by path or by the folder's bucket id. The content resolver both queries use is taken in
 * onCreate, so loading must come after it. The title bar and camera button are looked up in
 * onResume, after the layout has been set.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Image;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.TitleBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

public class GalleryMediaActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener, View.OnClickListener {
    /**
     * Set in onCreate and null before that, so neither query may run earlier.
     */
    public ContentResolver contentResolver;
    public TitleBar titleBar;

    public ImageButton cameraButton;


    /**
     * Queries the videos under the given path, either recursively or by its bucket id.
     * @param path
     * @param pathType
     * @return the cursor, or null when the bucket id can't be resolved
     */
    @Override
    public final Cursor queryVideoCursor(String path, String pathType) {
        Cursor cursor;
        // Recursive mode queries by the path itself. Otherwise the path is turned into a bucket id
        // and only that bucket is queried. Both sort by date_added, newest first.
        if (pathType.equals(MediaPathType.RECURSION.toString())) {
            cursor = FileUtils.queryByPath(1, path, Video.PROJECTION, "date_added DESC").query(contentResolver);
        } else {
            String bucketId = null;
            try {
                // Any exception while resolving the id is swallowed, and the method then returns a
                // null cursor, which loadMediaList skips.
                bucketId = String.valueOf(FileUtils.getBucketId(path));
            } catch (Exception e) {
                // bucket id stays null when it can't be resolved
            }
            if (bucketId != null) {
                cursor = FileUtils.buildQuery(1, bucketId, Video.PROJECTION, "date_added DESC").query(contentResolver);
            } else {
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * Loads images, and videos when requested, and returns them as a list.
     * @param fileType  : media flags; 8 searches every storage volume, 4 adds videos
     * @param path    : file path
     * @param pathType
     * @return
     */
    public final ArrayList loadMediaList(int fileType, String path, String pathType){
        // The date pattern comes from string resources, so it follows the app's resources for the
        // current locale.
        String datePattern = getResources().getString(R.string.date_y_m_d_format);
        DateFormat dateFormat = new SimpleDateFormat(datePattern);
        ArrayList<GalleryInfo> galleryInfoList = new ArrayList<>();
        // Bit 8 of fileType spreads the search over every known storage volume; without it, only
        // the given path is searched, once. Example: fileType 12 with two volumes runs two passes,
        // each reading images and videos.
        int dirCount = (fileType & 8) == 0 ? 1 : StorageVolumes.volumePaths.size();
        for (int i = 0; i < dirCount; i++) {
            String name;
            if (dirCount == 1) {
                name = path;
            } else {
                String firstRoot = StorageVolumes.volumePaths.get(0);
                // Swaps the first volume's root for volume i's root and keeps the rest of the
                // path, so path must begin with the first volume's root. Example: roots /v0 and
                // /v1 with path /v0/DCIM give /v0/DCIM, then /v1/DCIM.
                name = StorageVolumes.volumePaths.get(i) + path.substring(firstRoot.length());
            }

            Cursor imageCursor = loadImageCursor(name, pathType);
            if (imageCursor != null) {
                while (imageCursor.moveToNext()) {
                    String dataId;
                    // From Android 10 on, each item is addressed by a content URI built from its
                    // _id; earlier versions use the file path in _data.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        dataId = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .appendPath(String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex("_id"))))
                                .build().toString();
                    } else {
                        dataId = imageCursor.getString(imageCursor.getColumnIndex("_data"));
                    }
                    String title = imageCursor.getString(imageCursor.getColumnIndex("title"));
                    int dateAdded = imageCursor.getInt(imageCursor.getColumnIndex("date_added"));
                    String bucketId = imageCursor.getString(imageCursor.getColumnIndex("bucket_id"));
                    GalleryInfo galleryInfo = new GalleryInfo(title, dataId, null, bucketId, dateAdded, Boolean.FALSE);
                    // date_added holds seconds, and multiplying by 1000L gives milliseconds in
                    // long arithmetic, so large values don't overflow int. Example: 1000 becomes
                    // 1000000 ms.
                    galleryInfo.setDataFormat(dateFormat.format(new Date(dateAdded * 1000L)));

                    // Images are added before videos in each pass, and each cursor is read newest
                    // first. The list is therefore not sorted by date across the two kinds or
                    // across volumes.
                    galleryInfoList.add(galleryInfo);
                }
                imageCursor.close();
            }

            if ((fileType & 4) != 0) {
                Cursor videoCursor = queryVideoCursor(name, pathType);
                if (videoCursor != null) {
                    while (videoCursor.moveToNext()) {
                        // The second projection column is read by index and passed through
                        // FileUtils.resolvePath. The result becomes the third GalleryInfo
                        // argument, which images leave null.
                        String videoPath = videoCursor.getString(1);
                        videoPath = FileUtils.resolvePath(videoPath);
                        System.out.println("videoPath:" + name + "," + videoPath);
                        int videoColumnId = videoCursor.getInt(videoCursor.getColumnIndex("_id"));
                        String videoDataUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            videoDataUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendPath(String.valueOf(videoColumnId))
                                    .build().toString();
                        } else {
                            videoDataUri = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                        }
                        String videoTitle = videoCursor.getString(videoCursor.getColumnIndex("title"));
                        int videoDateAdded = videoCursor.getInt(videoCursor.getColumnIndex("date_added"));
                        GalleryInfo videoDataInfo = new GalleryInfo(
                                videoTitle,
                                videoDataUri,
                                videoPath,
                                videoCursor.getString(videoCursor.getColumnIndex("bucket_id")),
                                videoDateAdded,
                                Boolean.TRUE);
                        videoDataInfo.setDataFormat(dateFormat.format(new Date(videoDateAdded * 1000L)));
                        galleryInfoList.add(videoDataInfo);
                    }
                    videoCursor.close();
                }
            }
        }
        return galleryInfoList;
    }


    /**
     * Queries the images under the given path, either recursively or by its bucket id.
     * @param bucketPath : file path
     * @param pathType : path type
     * @return the cursor, or null when the bucket id can't be resolved
     */
    public final Cursor loadImageCursor(String bucketPath, String pathType) {
        System.out.println("mPathType:" + pathType);
        // pathType must not be null, because equals is called on it.
        boolean recursive = pathType.equals(MediaPathType.RECURSION.toString());
        String[] imageProjectionKeys = Image.PROJECTION;
        if (recursive) {
            return FileUtils.queryByPath(2, bucketPath, imageProjectionKeys, "date_added DESC").query(this.contentResolver);
        }
        String bucketId = null;
        try {
            bucketId = String.valueOf(FileUtils.getBucketId(bucketPath));
        } catch (Exception e) {
            // bucket id stays null when it can't be resolved
        }
        System.out.println("bucketId：" + bucketId);
        if (bucketId != null) {
            return FileUtils.buildQuery(2, bucketId, imageProjectionKeys, "date_added DESC").query(this.contentResolver);
        }
        return null;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Only the camera button is handled here; it opens the page named kid_camera through
        // openPage.
        if (R.id.gallery_btn_camera == view.getId()) {
            openPage("kid_camera");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.contentResolver = getContentResolver();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.titleBar = findViewById(R.id.title_bar);
        this.cameraButton = findViewById(R.id.gallery_btn_camera);
        // Both listeners are attached only when the layout has a title bar.
        if (this.titleBar != null) {
            this.titleBar.setOnBackClickListener(this);
            // Clears any click listener on the title bar itself, so only back presses are routed
            // to this activity.
            this.titleBar.setOnClickListener(null);
            this.cameraButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackClick() {
        return false;
    }
}
