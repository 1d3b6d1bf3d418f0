/*
 * Shows a grid of media folders for the active account, each with a cover image and an item count,
 * and lets the user open a folder, take a photo, or add a folder after a parent login. onCreate
 * reads the request source, discovers storage volumes, registers a media-change receiver, wires
 * the views, and then either starts a MediaBucketLoadTask or asks for media permission. The task
 * is restarted by the permission result, by new intents and by scanner-finished broadcasts. It
 * works off the main thread, merging stored buckets with the built-in album and public folders and
 * counting their images and videos through MediaStore cursors. mediaObjects is the shared list:
 * onPreExecute clears it, onPostExecute fills it, and GalleryFolderAdapter reads it. loadTask
 * holds the current task and is nulled on completion, in onDestroy, and on mount or eject
 * broadcasts.
 */
package com.ralnoro.iwawahome2.apps.gallery;

import app.callbacks.FolderAddCallback;
import app.callbacks.FolderItemClickListener;
import app.callbacks.GalleryMediaActivity;
import app.callbacks.SystemApiHelper;

import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import executors.AppExecutors;

import app.data.HomeDataStore;

import com.bumptech.glide.RequestManager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.media.Image;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;
import com.ralnoro.iwawahome2.ui.ParentMediaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Folder screen built on GalleryMediaActivity. It relies on that base for getDataManager,
 * titleBar, hasPermission, showPermissionDialog, openPage and the cursor helpers used by the load
 * task.
 */
public class GalleryFolderActivity extends GalleryMediaActivity {

    /**
     * Initial value of requestSource, meaning that no special caller was found in the extras.
     */
    public static final int DEFAULT_VALUE = 0;

    public GridView folderGridView;

    public ImageButton cameraButton2;

    public GalleryFolderAdapter adapter;

    /**
     * Created once in the constructor and never replaced. It is touched only from main-thread
     * callbacks: the task's pre and post steps, the receiver and the adapter.
     */
    public final ArrayList<MediaObject> mediaObjects;

    /**
     * Id of the active kid, read in onCreate and used as the key when loading that account's
     * enabled media buckets.
     */
    public String accountKey;

    /**
     * Name of the active kid, used as a path component when building the my-album directory.
     */
    public String userName;

    /**
     * The single load in progress, or null when none is running. onNewIntent starts a reload only
     * while this is null.
     */
    public MediaBucketLoadTask loadTask = null;

    /**
     * Read once in onCreate. When true, no my-album bucket is built and the first row is no longer
     * shown regardless of its count.
     */
    public boolean hideGalleryPhoto;

    /**
     * When this is 1012, the camera button is hidden, buckets get media type 10 instead of 4, and
     * no video lookup is done.
     */
    public int requestSource = DEFAULT_VALUE;

    /**
     * Set to 3 in portrait and 5 in landscape, both in onCreate and on every configuration change.
     */
    public int columnCount;

    public ProgressBar progressBar;

    public LinearLayout promptLayout;

    /**
     * Parent login overlay. While it is showing, back hides it instead of closing the screen.
     */
    public NumberLoginLayout loginLayout;

    public GalleryFolderActivity() {
        mediaObjects = new ArrayList<MediaObject>();
    }

    @Override
    public boolean onBackClick() {
        // Routes the title bar's back action through the same overlay-aware logic as the hardware
        // back key.
        onBackPressed();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("GalleryFolderActivity", "onActivityResult");
        // A RESULT_OK from request 1012 is passed back to this screen's caller with the same data,
        // and the screen closes. Any other result leaves the folder list open.
        if (requestCode == 1012) {
            Log.e("GalleryFolderActivity", "AVATAR_SELECT_REQUEST_CODE=" + resultCode);
            //成功，退出选择
            if (resultCode == RESULT_OK) {
                Log.e("GalleryFolderActivity", "RESULT_OK=" + resultCode);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (loginLayout.isShowing()) {
            loginLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is recomputed on rotation, and the adapter is notified so the grid
        // rebinds with the new layout.
        if (isPortrait()) {
            columnCount = 3;
        } else {
            columnCount = 5;
        }
        folderGridView.setNumColumns(columnCount);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_folder);
        System.out.println("GalleryFolderActivity --onDestroy");
        // Initialised before the active kid and settings are read further down.
        getDataManager().init();
        try{
            // getInt returns 0 for a missing key, so parent_applications is consulted only when
            // select_background is absent or 0. With no extras at all, getExtras returns null, and
            // the resulting exception is caught, leaving requestSource at 0.
            requestSource =  getIntent().getExtras().getInt("select_background");
            if (requestSource == 0) {
                requestSource =  getIntent().getExtras().getInt("parent_applications");
            }
        } catch (Exception e) {
            requestSource = 0;
        }

        loginLayout = findViewById(R.id.numberlogin_layout);
        loginLayout.setNumberLoginListener(new FolderAddCallback(this));

        // This must run before any load, because the task reads StorageVolumes.volumePaths by
        // index.
        StorageVolumes.discoverVolumes(this);

        //监听媒体的变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount, eject and scanner broadcasts carry a file: data URI. Without this scheme
        // the filter would not match them.
        filter.addDataScheme("file");
        // On Android 14 and later, registration goes through SystemApiHelper. In every case the
        // receiver is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            SystemApiHelper.registerReceiver(this, mediaChangeReceiver, filter);
        } else {
            registerReceiver(mediaChangeReceiver, filter);
        }

        System.out.println("2mTitleBar---------------:"+titleBar);
        folderGridView = findViewById(R.id.gallery_folder_gridview);
        ImageView add = findViewById(R.id.gallery_add);
        ImageView add2 = findViewById(R.id.gallery_add2);
        add.setOnClickListener(addClickListener);
        add2.setOnClickListener(addClickListener);

        if (isPortrait()) {
            columnCount = 3;
        } else {
            columnCount = 5;
        }
        folderGridView.setNumColumns(columnCount);

        progressBar = findViewById(R.id.progress_bar);
        cameraButton2 = findViewById(R.id.gallery_btn_camera);
        cameraButton2.setOnClickListener(cameraClickListener);

        promptLayout = findViewById(R.id.ll_prompt_add_gallery);
        // Request 1012 hides the camera button, so the screen only offers picking.
        if (requestSource == 1012) {
            cameraButton2.setVisibility(View.GONE);
        }
        accountKey = getDataManager().getActiveKidId();
        userName = getDataManager().getActiveKid().getName();
        // Read once here, so a change to this setting only takes effect when the activity is
        // created again.
        hideGalleryPhoto = getDataManager().getBooleanSetting("key_hide_gallery_photo");

        adapter = new GalleryFolderAdapter();
        folderGridView.setAdapter(adapter);
        folderGridView.setOnItemClickListener(new FolderItemClickListener(this));

        // Android 13 and later check READ_MEDIA_IMAGES, while older versions check
        // WRITE_EXTERNAL_STORAGE. onNewIntent repeats the same check.
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission = hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            hasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasPermission) {
            loadTask = new MediaBucketLoadTask();
            loadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        } else {
            final String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            // Request code 10 is matched in onRequestPermissionsResult. On Android 13 and later,
            // both image and video access are requested together.
            ActivityCompat.requestPermissions(this, permissions, 10);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt means AsyncTask will not call onPostExecute afterwards, so no
        // result is delivered to the destroyed views.
        unregisterReceiver(mediaChangeReceiver);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads only when no load is in flight and image access is granted.
        // onPostExecute clears loadTask to allow this.
        if (loadTask == null && hasPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadTask = new MediaBucketLoadTask();
            loadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // Only the first result is checked, which is READ_MEDIA_IMAGES on Android 13 and
                // later or WRITE_EXTERNAL_STORAGE before that. A denial shows the permission
                // dialog instead of loading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadTask = new MediaBucketLoadTask();
                    loadTask.executeOnExecutor(AppExecutors.getInstance().executor);
                } else {
                    showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_photos_videos), true);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is refreshed on every resume from the app_name extra of the current intent.
        titleBar.setTitleText(getAppName(getIntent().getStringExtra("app_name")));
    }

    /**
     * When a scan finishes, the receiver restarts the load. When a volume is mounted or ejected,
     * it only clears the grid, shows progress and updates the volume list, so the progress bar
     * stays up until a later load completes.
     */
    public final BroadcastReceiver mediaChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("GalleryFolderActivity--mMediaChangeReceiver:"+action);
            if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
                // The previous task is cancelled so that only the newest load adds rows. A
                // cancelled task never reaches onPostExecute.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new MediaBucketLoadTask();
                loadTask.executeOnExecutor(AppExecutors.getInstance().executor);
            }else{
                if (loadTask!=null) {
                    loadTask.cancel(true);
                    loadTask=null;
                }
                mediaObjects.clear();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);

                if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
                    // The path of the broadcast's file: URI is the mount point added to or removed
                    // from the volume list used by later loads.
                    StorageVolumes.addVolume(intent.getData().getPath());
                } else {
                    StorageVolumes.removeVolume(intent.getData().getPath());
                }
            }
        }
    };

    /**
     * Builds the folder rows in the background. Its pre and post steps run on the main thread and
     * are the only places it touches mediaObjects and the views.
     */
    public final class MediaBucketLoadTask extends AsyncTask<Void, Void, List<MediaObject> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("onPreExecute-----------------------");
            // Stale rows are removed before loading, so the grid stays empty with a progress bar
            // until onPostExecute adds the new list.
            mediaObjects.clear();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<MediaObject> doInBackground(Void... params) {
            HomeDataStore dataManager = getDataManager();
            List<MediaBucket> mediaBuckets;
            // Locks on the data manager so this DAO query does not overlap other code that
            // synchronises on the same object.
            synchronized (dataManager) {
                mediaBuckets = dataManager.kidMediaDao.getMediaBuckets(accountKey, AccessStatus.ENABLE.toString());
            }
            final HashMap<String, MediaBucket> mediaBucketHashMap = new HashMap<String, MediaBucket>();
            if (mediaBuckets != null && mediaBuckets.size() > 0) {
                for (MediaBucket mediaBucket : mediaBuckets) {
                    // Keyed by lower-cased path, so the folder lookups below match regardless of
                    // letter case. If two buckets share a lower-cased path, the later one wins.
                    mediaBucketHashMap.put(mediaBucket.getPath().toLowerCase(), mediaBucket);
                }
            }
            // The variable is reused as the ordered output list: my album first, then the public
            // folders, then the rest sorted by name.
            mediaBuckets = new LinkedList<>();

            String myAlbumPath = null;
            // The my-album bucket is added only on devices with a camera and when gallery photos
            // are not hidden. It is built here and does not need a stored bucket.
            if (ApplicationImpl.hasCamera && !hideGalleryPhoto) {
                // Index 0 is used as the root for the album and public folders. This relies on
                // StorageVolumes.discoverVolumes in onCreate having filled the list before any load starts.
                String myAlbumRootDir = StorageVolumes.volumePaths.get(0);
                String myAlbumFolderName = AlbumPaths.IMAGES;
                // The trailing separator matches the format of the other folder paths, and it lets
                // the equality check against filePath in the count loop succeed.
                myAlbumPath = AlbumPaths.albumDir(myAlbumRootDir, userName, myAlbumFolderName).getAbsolutePath()
                        + File.separator;
                String changeId = String.valueOf(FileUtils.getBucketId(myAlbumPath));
                MediaBucket myAlbumBucket = new MediaBucket(null, changeId, getString(R.string.my_album),
                        myAlbumFolderName,
                        myAlbumPath,
                        MediaPathType.RECURSION.toString(),
                        0);
                // Bit flags: 10 has bit 8 set, so rows with that type are counted across every
                // volume. Type 4 has only bit 4, so the count stays on one path and the video
                // lookup is allowed.
                myAlbumBucket.setMediaType(10);
                if (requestSource != 1012) {
                    myAlbumBucket.setMediaType(4);
                }
                mediaBuckets.add(myAlbumBucket);
            }

            String[] publicFolder = new String[]{AlbumPaths.IMAGES,
                    AlbumPaths.PICTURES};

            int[] folderTitleResIds = new int[] {
                    R.string.public_album,
                    R.string.public_pictures
            };
            // A public folder appears only if it is among the enabled stored buckets. It is
            // renamed, typed, moved to the front, and removed from the map so it is not listed a
            // second time.
            for (int i = 0; i < publicFolder.length; i++) {
                String folderPath = (AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0),
                        publicFolder[i])).getAbsolutePath() + File.separator;
                if (mediaBucketHashMap.containsKey(folderPath.toLowerCase())) {
                    MediaBucket mediaBucket = mediaBucketHashMap.get(folderPath.toLowerCase());
                    mediaBucket.setBucketDisplayName(getString(folderTitleResIds[i]));
                    mediaBucket.setMediaType(10);
                    if (requestSource != 1012) {
                        mediaBucket.setMediaType(4);
                    }
                    mediaBuckets.add(mediaBucket);
                    mediaBucketHashMap.remove(folderPath.toLowerCase());
                }
            }

            String[] hiddenFolders = new String[] {
                    AlbumPaths.PRIVATE,
                    AlbumPaths.HIDDEN
            };

            // Private and hidden folders on the first volume are dropped from the map, so they
            // never appear in the grid.
            for (int i = 0; i < hiddenFolders.length; i++){
                String folderPath = (AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0),
                        hiddenFolders[i])).getAbsolutePath() + File.separator;

                if (mediaBucketHashMap.containsKey(folderPath.toLowerCase())){
                    mediaBucketHashMap.remove(folderPath.toLowerCase());
                }
            }

            // The remaining buckets are sorted by the shared bucket-name comparator and appended
            // after the fixed entries.
            List<MediaBucket> buckets = new ArrayList<MediaBucket>(mediaBucketHashMap.values());
            Collections.sort(buckets, ParentMediaActivity.bucketNameComparator);
            mediaBuckets.addAll(buckets);

            String root = StorageVolumes.volumePaths.get(0);
            List<MediaObject> bucketList = new ArrayList<MediaObject>();
            Image image = null;
            Cursor cursor = null;
            Cursor cursor2 = null;
            int k = 0;
            for (MediaBucket mediaObject : mediaBuckets) {
                // Each bucket becomes a row with a zero count and no cover. The loops below fill
                // in both.
                MediaObject bucket = new MediaObject(null, mediaObject.getBucketId(), mediaObject.getBucketDisplayName(), mediaObject.getPath(), mediaObject.getPathType(), 0, null, false, 0);
                bucket.setMediaType(mediaObject.getMediaType());
                String fPath = "";
                int hviewRow = 1;
                // For example, with type 10 (10 & 8 = 8) and volumes "/a" and "/b", a path
                // "/a/Pictures/" gives fPath "/Pictures/", and both "/a/Pictures/" and
                // "/b/Pictures/" are queried. With type 4 (4 & 8 = 0), only the stored path is
                // queried.
                if ((mediaObject.getMediaType() & 8) != 0){
                    hviewRow = StorageVolumes.volumePaths.size();//对系统表公共图片，数据要合并
                }
                for (int i = 0; i < hviewRow; i++) {
                    // Strips the first matching volume prefix. If none matches, fPath stays empty
                    // and each row queries just the bare volume path.
                    if (mediaObject.getPath().startsWith(StorageVolumes.volumePaths.get(i))) {
                        fPath = mediaObject.getPath().substring(StorageVolumes.volumePaths.get(i).length());
                        break;
                    }
                }
                int size = 0;
                for (int j = 0; j < hviewRow; j++) {
                    String filePath = "";
                    if (hviewRow == 1) {
                        filePath = mediaObject.getPath();
                    } else {
                        filePath = StorageVolumes.volumePaths.get(j) + fPath;
                    }

                    // Only the first row of each cursor supplies the cover candidate, while the
                    // count uses all rows. Across volumes, the candidate with the largest
                    // dateAdded wins.
                    cursor = loadImageCursor(filePath, mediaObject.getPathType());
                    if (cursor != null && cursor.getCount()>0) {
                        cursor.moveToFirst();
                        image = new Image(2);
                        image.loadFromCursor(cursor);
                        if (bucket.getmLastFileAddTime() < image.dateAdded) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                bucket.setmLastFilePath(image.getUri().toString());
                            } else {
                                bucket.setmLastFilePath(image.path);
                            }
                            bucket.setmLastFileAddTime((int) image.dateAdded);
                        }
                        size += cursor.getCount();
                    }

                    // Each cursor is closed within the same iteration, so at most one image cursor
                    // is open at a time.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Videos are counted only for the my-album row, and never for request 1012,
                    // where every type is 10 anyway.
                    if (myAlbumPath != null && myAlbumPath.equals(filePath) && requestSource != 1012) {
                        //需要显示视频
                        if ((mediaObject.getMediaType() & 4) != 0) {
                            cursor2 = queryVideoCursor(filePath, mediaObject.getPathType());
                            if (cursor2 != null && cursor2.getCount() > 0) {
                                cursor2.moveToFirst();
                                String tempPath;
                                int colId;
                                // On Android 10 and later, the video's content URI is built from
                                // its _ID. Before that, the DATA column path is used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    colId = cursor2.getColumnIndex(MediaStore.Video.Media._ID);
                                    int vid = cursor2.getInt(colId);
                                    tempPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(vid)).build().toString();
                                } else {
                                    colId = cursor2.getColumnIndex(MediaStore.Video.Media.DATA);
                                    tempPath = cursor2.getString(colId);
                                }
                                colId = cursor2.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                                long timeStamp = cursor2.getLong(colId);
                                // A video replaces the cover only if it was added later than the
                                // newest image. Its path is also recorded as the video path the
                                // adapter extracts a frame from.
                                if (bucket.getmLastFileAddTime() < timeStamp) {
                                    bucket.setmLastFilePath(tempPath);
                                    bucket.setmLastFileAddTime((int) timeStamp);
                                    bucket.setLastFileVideoPath(tempPath);
                                }
                                size += cursor2.getCount();
                            }
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }
                }
                System.out.println("k:"+k+",mediaCount:"+size);
                k++;
                // 第一个相册在未隐藏时总是显示，其余相册仅在有内容时显示
                if ( (k<=1 && !hideGalleryPhoto) || size > 0) {
                    bucket.setMediaCount(size);
                    System.out.println("bucketList.add");
                    bucketList.add(bucket);
                }
            }

            System.out.println("bucketList.size:"+bucketList.size());
            return bucketList;
        }

        @Override
        protected void onPostExecute(List<MediaObject> mediaObjectList) {
            super.onPostExecute(mediaObjectList);
            // Rows are appended to the list cleared in onPreExecute. Clearing loadTask afterwards
            // lets onNewIntent start another load.
            progressBar.setVisibility(View.GONE);
            mediaObjects.addAll(mediaObjectList);
            adapter.notifyDataSetChanged();
            loadTask = null;

            // When no folder qualifies, the prompt to add a gallery folder is shown in place of an
            // empty grid.
            if (mediaObjects.size() == 0) {
                promptLayout.setVisibility(View.VISIBLE);
            } else {
                promptLayout.setVisibility(View.GONE);
            }
        }

    }

    public final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (R.id.menu_open == id) {
                openPage("kid_camera");
            }
        }

    };

    /**
     * Both add icons share this listener. It only opens the parent login, and what happens after a
     * successful login is handled by the FolderAddCallback set in onCreate.
     */
    public final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (R.id.gallery_add == id || R.id.gallery_add2 == id) {
                // 需要登录
                getDataManager().getActiveKid().getPasswordType();
                loginLayout.showLogin(Role.PARENT.toString(),
                        "session_times", false);
            }
        }
    };

    /**
     * Binds each MediaObject to a grid cell showing its name, count and a cover taken from its
     * newest file.
     */
    public final class GalleryFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaObjects == null ? 0 : mediaObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows have no stable key and the list is
            // rebuilt on every load.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are reused through a ViewHolder stored as the tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gridview_gallery_folder_item, parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.txt_name);
                holder.count = convertView.findViewById(R.id.txt_count);
                holder.cover = convertView.findViewById(R.id.iv_cover);
                holder.videoIcon = convertView.findViewById(R.id.iv_video);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MediaObject mediaBucket = mediaObjects.get(position);
            holder.name.setText(mediaBucket.getBucketDisplayName());
            holder.count.setText(mediaBucket.getMediaCount() + "");

            RelativeLayout.LayoutParams videoiconLayoutParams = (RelativeLayout.LayoutParams) holder.videoIcon.getLayoutParams();
            final int margin_left = (int) getResources().getDimension(R.dimen.music_folder_cover_left_margin);
            final int cover_height = (int) getResources().getDimension(R.dimen.music_folder_cover_height);
            final int cover_width = (int) getResources().getDimension(R.dimen.music_folder_cover_width);

            // Places the video badge's corner at the centre of the cover area, using the cover
            // dimensions.
            videoiconLayoutParams.topMargin = cover_height / 2;
            videoiconLayoutParams.leftMargin = cover_width / 2;

            String newFilePath = "";
            final int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.Q) {
                newFilePath = "file://";
            }

            // For a video, a frame is extracted here with MediaMetadataRetriever, and the
            // resulting bitmap is handed to Glide, since the stored path points at a video rather
            // than an image.
            if (mediaBucket.getIsLastFileVideo()) {
                if (mediaBucket.getLastFileVideoPath() != null && !mediaBucket.getLastFileVideoPath().equals("")) {
                    String filePath = newFilePath + mediaBucket.getLastFileVideoPath();
                    RequestManager glideRequests = Glide.with(ApplicationImpl.instance);
                    ContentResolver contentResolver = getContentResolver();
                    System.out.println("filePath:" + filePath);
                    // 取视频的一帧作为封面
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Bitmap bitmap = null;
                    ParcelFileDescriptor pfd = null;
                    try {
                        // On Android 10 and later, the content URI is opened read-only through the
                        // ContentResolver and its file descriptor is given to the retriever. Older
                        // versions pass the path string directly.
                        if (sdkVersion >= Build.VERSION_CODES.Q) {
                            pfd = contentResolver.openFileDescriptor(Uri.parse(filePath), "r");
                            retriever.setDataSource(pfd.getFileDescriptor());
                        } else {
                            retriever.setDataSource(filePath);
                        }
                        bitmap = retriever.getFrameAtTime(-1L);
                    } catch (IllegalArgumentException e) {
                        System.out.println("IllegalArgumentException:" + e.getMessage());
                    } catch (Exception e) {
                        System.out.println("RuntimeException:" + e.getMessage());
                    } finally {
                        // The retriever and the descriptor are released in separate try blocks, so
                        // a failure in one does not skip the other.
                        try {
                            retriever.release();
                        } catch (Exception e) {
                        }
                        try {
                            if (pfd != null) {
                                pfd.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    System.out.println("bitmap:" + bitmap);
                    glideRequests.asBitmap().load(bitmap)
                            .placeholder(R.drawable.ic_file_picture_default)
                            .into(holder.cover);
                }
            } else if (mediaBucket.getmLastFilePath() != null && !mediaBucket.getmLastFilePath().equals("")) {
                String filePath = newFilePath + mediaBucket.getmLastFilePath();
                Glide.with(ApplicationImpl.instance)
                        .load(filePath)
                        .placeholder(R.drawable.ic_file_picture_default)
                        .into(holder.cover);
            } else {
                // Clearing the view's pending Glide request stops an earlier load on this recycled
                // cell from later replacing the default image.
                Glide.with(ApplicationImpl.instance).clear(holder.cover);
                holder.cover.setImageResource(R.drawable.ic_file_picture_default);
            }

            return convertView;
        }

        /**
         * Caches the cell's child views so that rebinding a recycled cell skips the lookups.
         */
        public final class ViewHolder {
            public TextView name;
            public TextView count;
            public ImageView cover;
            public ImageView videoIcon;
        }

    }

}
