/*
 * Shows the active kid's enabled video folders as a grid of cards, each with a name, a video count
 * and a cover image. On creation it checks the media or storage permission, then runs
 * FolderLoadTask on the app executor. That task reads buckets from the data store, orders and
 * filters them, and counts videos through MediaStore queries; its result fills folders, which
 * backs FolderAdapter. Media mount, eject and scanner-finished broadcasts cancel running tasks and
 * either reset or reload that list. ThumbnailTask walks the same list to find, per folder, the
 * first video with a cached thumbnail and keeps it in videosByFolder.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

import app.callbacks.SystemApiHelper;

import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import app.data.HomeDataStore;

import app.video.listener.AddVideoListener;
import app.video.listener.FolderItemClickListener;

import executors.AppExecutors;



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
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;
import com.ralnoro.iwawahome2.ui.ParentMediaActivity;
import com.ralnoro.iwawahome2.ui.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VideoPlayerFolderSelectActivity extends HomeBaseActivity2 implements
        TitleBar.OnBackClickListener{
    public static final int defaultValue = 0;
    public ContentResolver contentResolver;
    /**
     * Grid columns: 3 in portrait, 5 otherwise, set both in onCreate and after each configuration
     * change.
     */
    public int columnCount = 0;
    public String userId;
    public TitleBar titleBar;
    public LinearLayout promptLayout;
    /**
     * Shared by both add buttons; adding video is gated behind the parent number login overlay,
     * whose outcome goes to the AddVideoListener set in onCreate.
     */
    public final View.OnClickListener addVideoClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (R.id.video_add == v.getId() || R.id.video_add2 == v.getId()) {
                String role = Role.PARENT.toString();
                getDataManager().getParentAccount().getPasswordType();
                numberLoginLayout.showLogin(role, "session_times",
                        false);
            }
        }
    };
    public NumberLoginLayout numberLoginLayout;
    public FolderAdapter folderAdapter;
    public ProgressBar progressBar;
    public GridView folderGrid;
    /**
     * Folder cards in display order; written only on the UI thread by onPreExecute, onPostExecute
     * and the broadcast receiver, and read by FolderAdapter and ThumbnailTask.
     */
    public final LinkedList<MediaObject> folders = new LinkedList<MediaObject>();
    /**
     * Keyed by each folder's path on the first volume (the loop index 0 path in ThumbnailTask),
     * holding at most one Video per folder.
     */
    public final HashMap<String, List<Video>> videosByFolder = new HashMap<String, List<Video>>();
    /**
     * Null when no load is running; onNewIntent relies on this to avoid starting a second load.
     */
    public FolderLoadTask folderLoadTask = null;
    public ThumbnailTask thumbnailTask = null;

    /**
     * Any of the three registered actions first cancels both tasks with interruption so a stale
     * result cannot land in the list being replaced.
     */
    public final BroadcastReceiver mMediaChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("VideoPlayerFolderSelectActivity--mMediaChangeReceiver：" + action);
            // A finished scan means MediaStore has new rows, so the folder list is rebuilt from
            // scratch.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                if (folderLoadTask != null) {
                    folderLoadTask.cancel(true);
                    folderLoadTask = null;
                }
                if (thumbnailTask != null) {
                    thumbnailTask.cancel(true);
                    thumbnailTask = null;
                }
                folderLoadTask = new FolderLoadTask();
                folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
            } else {
                if (folderLoadTask != null) {
                    folderLoadTask.cancel(true);
                    folderLoadTask = null;
                }
                if (thumbnailTask != null) {
                    thumbnailTask.cancel(true);
                    thumbnailTask = null;
                }

                // Mount or eject empties the grid and shows the progress bar. Nothing is reloaded
                // here, so the bar stays visible until a later load, such as one started by a
                // scanner-finished broadcast, hides it in onPostExecute.
                videosByFolder.clear();
                folders.clear();
                folderAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);

                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    StorageVolumes.addVolume(intent.getData().getPath());
                } else {
                    StorageVolumes.removeVolume(intent.getData().getPath());
                }
            }
            Log.d("VideoPlayerFolderSelectActivity", "media change receiver: " + action);
        }
    };

    @Override
    public final boolean onBackClick() {
        onBackPressed();
        return false;
    }

    @Override
    public final void onBackPressed() {
        // The login overlay is dismissed first; only a second back press, with the overlay hidden,
        // closes the activity.
        if (numberLoginLayout.isShowing()) {
            numberLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPortrait()) {
            columnCount = 3;
        } else {
            columnCount = 5;
        }
        // notifyDataSetChanged makes the grid lay out its existing cells again with the new column
        // count.
        folderGrid.setNumColumns(columnCount);
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_video_folder_selection);

        userId = getDataManager().getActiveKidId();

        folderAdapter = new FolderAdapter();

        contentResolver = getContentResolver();

        // Volume paths must be known before any load, because FolderLoadTask and ThumbnailTask
        // index StorageVolumes.volumePaths starting at 0.
        StorageVolumes.discoverVolumes(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getAppName(getIntent().getStringExtra("app_name")));
        titleBar.setOnBackClickListener(VideoPlayerFolderSelectActivity.this);

        ImageView iv_add = findViewById(R.id.video_add);
        ImageView iv_add2 = findViewById(R.id.video_add2);
        iv_add.setOnClickListener(addVideoClickListener);
        iv_add2.setOnClickListener(addVideoClickListener);

        progressBar = findViewById(R.id.progress_bar);
        promptLayout = findViewById(R.id.ll_prompt_add_video);
        folderGrid = findViewById(R.id.grdv_folders);

        if (isPortrait()) {
            columnCount = 3;
        } else {
            columnCount = 5;
        }

        folderGrid.setNumColumns(columnCount);
        folderGrid.setAdapter(folderAdapter);
        folderGrid.setOnItemClickListener(new FolderItemClickListener(VideoPlayerFolderSelectActivity.this));

        numberLoginLayout = findViewById(R.id.numberlogin_layout);
        numberLoginLayout.setNumberLoginListener(new AddVideoListener(VideoPlayerFolderSelectActivity.this));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount and eject broadcasts carry file: URIs, and an IntentFilter with no data
        // scheme does not match intents that have data, so without this line those two actions
        // would never arrive.
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            SystemApiHelper.registerVideoFolderReceiver(this, mMediaChangeReceiver, filter);
        } else {
            registerReceiver(mMediaChangeReceiver, filter);
        }

        String permisson = "";
        // On TIRAMISU and later the granular video permission is checked; earlier releases check
        // broad storage access.
        boolean isAndroidR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if (isAndroidR) {
            permisson = Manifest.permission.READ_MEDIA_VIDEO;
        } else {
            permisson = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (hasPermission(permisson)) {
            // we have the permission
            System.out.println("onGranteds---------------------");
            folderLoadTask = new FolderLoadTask();
            folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        } else {
            // we do not have the permission
            String[] perms = new String[1];
            if (isAndroidR) {
                perms = new String[2];
                perms[0] = Manifest.permission.READ_MEDIA_IMAGES;
                perms[1] = Manifest.permission.READ_MEDIA_VIDEO;
            } else {
                perms[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            // Request code 10 is matched in onRequestPermissionsResult, which starts the load on
            // grant.
            ActivityCompat.requestPermissions(this, perms, 10);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // grantResults[0] answers perms[0]. An empty array, as when the request is
                // interrupted, is treated as a denial and leads to the explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("onGranteds---------------------");
                    folderLoadTask = new FolderLoadTask();
                    folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
                } else {
                    showPermissionDialog(getResources().getString(
                            R.string.permisson_dlg_msg_photos_videos), true);
                }
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        System.out.println("VideoPlayerFolderSelectActivity --onDestroy");
        // Unregistered here because the receiver was registered in onCreate; the tasks are then
        // cancelled so none of them touches views after destroy.
        unregisterReceiver(mMediaChangeReceiver);
        if (folderLoadTask != null) {
            folderLoadTask.cancel(true);
            folderLoadTask = null;
        }
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("onNewIntent");
        // A load already in progress is not started a second time, nor one without video access.
        if (folderLoadTask == null && hasPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            folderLoadTask = new FolderLoadTask();
            folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        }
    }

    public final class FolderLoadTask extends AsyncTask<Void, Void, List<MediaObject>> {
        /**
         * Reference to the enclosing activity.
         */
        public final VideoPlayerFolderSelectActivity activity = VideoPlayerFolderSelectActivity.this;

        @Override
        public final void onPreExecute() {
            videosByFolder.clear();
            folders.clear();
            folderAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final List<MediaObject> doInBackground(Void... params) {
            long tm = System.currentTimeMillis();

            HomeDataStore dataManager = getDataManager();
            List<MediaBucket> mediaBuckets;
            // Locks on the shared data manager object while reading buckets through its DAO.
            synchronized (dataManager) {
                mediaBuckets = dataManager.kidMediaDao.getBuckets(userId,
                        AccessStatus.ENABLE.toString());
            }
            HashMap<String, MediaBucket> map = new HashMap<String, MediaBucket>();

            if (mediaBuckets != null && mediaBuckets.size() > 0) {
                for (MediaBucket bucket : mediaBuckets) {
                    // Keys are lowercased so the lookups below match paths regardless of case.
                    map.put(bucket.getPath().toLowerCase(), bucket);
                }
            }

            LinkedList<MediaBucket> bucketList = new LinkedList<MediaBucket>();

            // add the public album and video folders first
            String[] albumPaths = {AlbumPaths.IMAGES, AlbumPaths.publicVideoDir};
            int[] pNames = {R.string.public_album, R.string.public_video};

            for (int i = 0; i < 2; i++) {
                File dir = AlbumPaths.
                        getFolder(StorageVolumes.volumePaths.get(0), albumPaths[i]);
                // The key has a trailing separator, so it only matches when the stored bucket
                // path, lowercased, also ends with one.
                String id = (dir.getAbsolutePath() + File.separator).toLowerCase();
                if (map.containsKey(id)) {
                    MediaBucket bucket = map.get(id);
                    bucket.setBucketDisplayName(getString(pNames[i]));
                    // Type 12 has bit 8 set (12 = 8 + 4), which makes the count loop below search
                    // the same sub-path on every volume.
                    bucket.setMediaType(12);
                    bucketList.add(bucket);
                    // Removed from the map so the public folder is not listed a second time among
                    // the sorted buckets.
                    map.remove(id);
                }
            }

            // leave out these folders
            String[] paths = {AlbumPaths.appVideoDir, AlbumPaths.appAlbumDir,};
            for (int i = 0; i < 2; i++) {
                File dir = AlbumPaths.
                        getFolder(StorageVolumes.volumePaths.get(0), paths[i]);
                String id = (dir.getAbsolutePath() + File.separator).toLowerCase();
                if (map.containsKey(id)) {
                    map.remove(id);
                }
            }

            List<MediaBucket> ll = new ArrayList<MediaBucket>(map.values());
            Collections.sort(ll, ParentMediaActivity.bucketNameComparator);

            // Result order: public album, public video, then all other buckets sorted by the
            // shared name comparator.
            bucketList.addAll(ll);

            Log.d("VideoPlayerFolderSelectActivity", "load use time0: " + (System.currentTimeMillis() - tm) + "ms");

            List<MediaObject> mediaList = new ArrayList<MediaObject>();
            for (MediaBucket bucket : bucketList) {
                MediaObject media = new MediaObject(null, bucket.getBucketId(), bucket.getBucketDisplayName(), bucket.getPath(), bucket.getPathType(), 0, null, false, 0);
                media.setMediaType(bucket.getMediaType());

                int count = 0;
                String subPath = "";

                // With bit 8 set the folder is searched on every volume, otherwise only at its own
                // path. Example: volumes "/v0" and "/v1", bucket path "/v0/Movies/" gives subPath
                // "/Movies/", so "/v0/Movies/" and "/v1/Movies/" are both queried.
                int scale = (bucket.getMediaType() & 8) != 0 ? StorageVolumes.volumePaths.size() : 1;
                for (int i = 0; i < scale; ++i) {
                    // subPath stays empty if no volume prefix matches, in which case each volume
                    // root itself is queried.
                    if (bucket.getPath().startsWith(StorageVolumes.volumePaths.get(i))) {
                        subPath = bucket.getPath().substring(StorageVolumes.volumePaths.get(i).length());
                        break;
                    }
                }
                for (int i = 0; i < scale; ++i) {
                    String path;
                    if (scale == 1) {
                        path = bucket.getPath();
                    } else {
                        path = new StringBuilder().append(StorageVolumes.volumePaths.get(i)).append(subPath).toString();
                    }
                    Cursor c = queryVideoCursor(path, bucket.getPathType());
                    if (c != null && c.getCount() > 0) {
                        long videoId = -1;
                        String designatedImagePath = null;
                        c.moveToFirst();
                        // The cover comes from the first row of the first volume that returns any
                        // rows; later volumes only add to the count.
                        if (media.getLastFileVideoPath() == null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // From Q on, the cover is a content URI built from the row's _ID
                                // instead of the DATA file path.
                                videoId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                        .appendPath(String.valueOf(videoId))
                                        .build();
                                designatedImagePath = videoUri.toString();
                            }else {
                                designatedImagePath = c.getString(c.getColumnIndex(
                                        MediaStore.Video.VideoColumns.DATA));
                            }
                            media.setLastFileVideoPath(designatedImagePath);
                        }
                        count += c.getCount();
                    }
                    if (c != null) {
                        c.close();
                    }
                }

                // Folders with no videos on any searched volume are dropped, so they never show as
                // cards.
                if (count > 0) {
                    media.setMediaCount(count);
                    System.out.println("bucketList.add");
                    mediaList.add(media);
                }
            }
            System.out.println("mediaList-------------------------:" + mediaList.size());
            return mediaList;
        }

        @Override
        public final void onPostExecute(List<MediaObject> result) {
            progressBar.setVisibility(View.GONE);

            folders.addAll(result);
            folderAdapter.notifyDataSetChanged();
            // Cleared before the prompt check so a new intent can start a fresh load from this
            // point on.
            folderLoadTask = null;
            runOnUiThread(new FolderLoadStarter(this));
            // The add-video prompt appears only when the loaded list is empty.
            promptLayout.setVisibility(folders.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void... params) {
            Context context = getApplicationContext();
            // For each folder, at most one Video is collected: the first row with a usable cached
            // thumbnail. The search stops at the first volume that yields one.
            for (MediaObject media : folders) {
                if (isCancelled())
                    break;

                ArrayList<Video> mediaList = new ArrayList<Video>();
                int scale =
                        (media.getMediaType() & 8) != 0 ? StorageVolumes.volumePaths.size()
                                : 1;
                String subPath = null;
                for (int i = 0; i < scale; ++i) {
                    if (media.getPath().startsWith(StorageVolumes.volumePaths.get(i))) {
                        subPath = media.getPath().substring(StorageVolumes.volumePaths.get(i).length());
                        break;
                    }
                }

                int count = 0;
                String id = null;
                for (int i = 0; i < scale; ++i) {
                    if (isCancelled()) {
                        return null;
                    }

                    String path;
                    if (scale == 1) {
                        path = media.getPath();
                    } else {
                        path = new StringBuilder().append(StorageVolumes.volumePaths.get(i)).append(subPath).toString();
                    }
                    // The first volume's path becomes the key for videosByFolder, whatever volume
                    // the thumbnail is found on.
                    if (i == 0) {
                        id = new String(path);
                    }

                    Cursor c = FileUtils.queryByPath(1, path, Video.PROJECTION
                            , null).query(contentResolver);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            if (isCancelled()) {
                                c.close();
                                return null;
                            }

                            String temp = FileUtils.getParentPath(c.getString(1));
                            // Rows whose parent folder differs from the queried path, compared
                            // ignoring case, are skipped.
                            if (temp.equalsIgnoreCase(path)) {
                                Video video = new Video(4);
                                video.readFromCursor(c);

                                Bitmap bitmap = null;
                                // Flag bit 2 marks a video already known to have no thumbnail;
                                // such videos and ones without an id skip the cache.
                                if (video.id != -1 && (video.flags & 2) == 0) {
                                    if (Video.thumbnailCache == null) {
                                        // The thumbnail cache is a shared static, created lazily
                                        // on the first video that needs it.
                                        Video.thumbnailCache = new Video.ThumbnailCache(context.getApplicationContext());
                                    }

                                    bitmap = Video.thumbnailCache.get(video.id);
                                    if (bitmap != null) {
                                        // A recycled bitmap cannot be drawn, so it is evicted and
                                        // fetched again.
                                        if (bitmap.isRecycled()) {
                                            Video.thumbnailCache.remove(video.id);
                                            bitmap = Video.thumbnailCache.get(video.id);
                                        }
                                    }

                                    if (bitmap == null) {
                                        // Marks this Video as having no thumbnail; its row is then
                                        // passed over and the loop moves on.
                                        video.flags |= 2;
                                    }
                                }
                                if (bitmap != null) {
                                    count++;
                                    mediaList.add(video);
                                    break;
                                }
                            }
                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }

                    if (count > 0) {
                        break;
                    }
                }

                int size = mediaList.size();
                if (size > 0) {
                    // Published once per folder that produced a thumbnail video.
                    videosByFolder.put(id, mediaList);
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            System.out.println("ThumbnailManipulateTask----onProgressUpdate");
        }

        @Override
        public final void onPostExecute(Void result) {
            // Cleared before refreshing so the field is null whenever no thumbnail task runs.
            thumbnailTask = null;
            folderAdapter.notifyDataSetChanged();
        }

    }

    public final class FolderAdapter extends BaseAdapter {
        public final class FolderViewHolder {
            public TextView nameView;
            public TextView countView;
            public ImageView coverView;
            public ImageView maskView;
        }

        @Override
        public final long getItemId(int position) {
            // Every item reports id 0 and a null item; FolderItemClickListener receives the
            // activity, which holds the folder list.
            return 0;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final int getCount() {
            return folders.size();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder = null;

            // A new cell is inflated only when no recycled view is given; the holder stored in its
            // tag spares repeated findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.gridview_media_folder_item, parent, false);

                holder = new FolderViewHolder();
                holder.nameView = convertView
                        .findViewById(R.id.txt_name);
                holder.countView = convertView
                        .findViewById(R.id.txt_count);
                holder.coverView = convertView
                        .findViewById(R.id.iv_cover);
                holder.maskView = convertView
                        .findViewById(R.id.iv_mask);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            MediaObject obj = folders.get(position);
            holder.nameView.setText(obj.getBucketDisplayName());
            holder.countView.setText("" + obj.getMediaCount());
            System.out.println("object.getUri()：---------------------" + obj.getLastFileVideoPath());

            // Loads the cover from the path recorded in FolderLoadTask: a content URI from Q on,
            // otherwise a file path, with the default video icon shown in the meantime.
            Glide.
                    with(ApplicationImpl.instance).
                    load(obj.getLastFileVideoPath())
                    .placeholder(R.drawable.ic_file_video_default)
                    .into(holder.coverView);
            holder.maskView.setVisibility(View.GONE);

            return convertView;
        }
    }
}
