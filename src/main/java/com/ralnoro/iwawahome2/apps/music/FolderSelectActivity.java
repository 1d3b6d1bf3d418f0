/*
 * Shows the active kid's enabled music folders in a grid and keeps that list in step with storage.
 * Once audio read access is granted, FolderLoadTask reads the kid's buckets from the data store on
 * a background executor. It drops the images, videos and books album folders, expands the public
 * audio folder into its subfolders on every storage volume, counts the songs in each folder and
 * publishes the non-empty ones into folders, which FolderAdapter draws. CoverLoadTask fills
 * songsByFolder with one cover song per folder for the thumbnails. MediaChangeReceiver clears or
 * reloads the list on storage broadcasts, and the add buttons open the parent login pad.
 */
package com.ralnoro.iwawahome2.apps.music;

import app.callbacks.ReceiverRegistrar;
import app.data.HomeDataStore;
import executors.AppExecutors;
import helper.FolderLoginListener;
import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.media.Song;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;
import com.ralnoro.iwawahome2.ui.ParentMediaActivity;
import com.ralnoro.iwawahome2.ui.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The folder list and the two maps are shared between the UI thread and background work.
 * FolderLoadTask publishes folders on the UI thread, while CoverLoadTask reads folders and writes
 * songsByFolder and coverLoaded off it.
 */
public class FolderSelectActivity extends com.ralnoro.iwawahome2.ui.HomeBaseActivity2 implements TitleBar.OnBackClickListener {
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = FolderSelectActivity.class.getSimpleName();
    public NumberLoginLayout numberLoginLayout;
    public Kid currentKid;
    public com.ralnoro.iwawahome2.beans.MediaObject nowPlayingBucket;
    /**
     * Grid position of the folder that MusicService is playing, or -1 until getView binds a cell
     * whose bucket id matches nowPlayingBucket; onResume and each finished load reset it to -1.
     */
    public int playingIndex = -1;
    /**
     * Folders shown in the grid, in display order. It is filled only when a FolderLoadTask
     * finishes, and emptied before each load and on mount or eject.
     */
    public final LinkedList<MediaBucket> folders = new LinkedList();
    /**
     * Cover songs keyed by the folder path as it appears on the first volume, the same key getView
     * looks up; CoverLoadTask stores at most one song per folder.
     */
    public final HashMap<String, List<Song>> songsByFolder = new HashMap();
    /**
     * Album id to whether that album has a cover. It outlives reloads, so an album checked once is
     * not decoded again: true albums are taken at once, false ones are skipped.
     */
    public final HashMap<Long, Boolean> coverLoaded = new HashMap();
    /**
     * Non-null while a load is queued or running; onNewIntent starts a new load only when this is
     * null.
     */
    public FolderLoadTask folderLoadTask = null;
    public CoverLoadTask coverLoadTask = null;
    public TitleBar titleBar;
    public LinearLayout promptLayout;
    public GridView gridView;
    public FolderAdapter folderAdapter;
    public ProgressBar progressBar;
    public ContentResolver contentResolver;
    public final MediaChangeReceiver mediaChangeReceiver = new MediaChangeReceiver();
    /**
     * 3 in portrait and 5 in landscape, set in onCreate and on each configuration change.
     */
    public int columnCount = 0;
    public final FolderSelectActivity.AddButtonClickListener addClickListener = new FolderSelectActivity.AddButtonClickListener();

    public FolderSelectActivity() {
    }

    @Override
    public final boolean onBackClick() {
        this.onBackPressed();
        return false;
    }

    @Override
    public final void onBackPressed() {
        // While the login pad is open, back only hides it and the activity stays.
        if (this.numberLoginLayout.isShowing()) {
            this.numberLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            // A running MusicService is told the app is closing before the activity finishes.
            if (MusicService.isRunning()) {
                MusicService.instance.onMusicAppExit();
            }

            this.finish();
        }

    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.isPortrait()) {
            this.columnCount = 3;
        } else {
            this.columnCount = 5;
        }

        this.gridView.setNumColumns(this.columnCount);
        this.folderAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(3);
        this.setContentView(R.layout.activity_music_folder_selection);
        this.currentKid = this.getDataManager().getActiveKid();
        this.folderAdapter = new FolderAdapter();
        this.contentResolver = this.getContentResolver();
        // Volumes are discovered before any load starts, because both tasks read
        // StorageVolumes.volumePaths and take index 0 as the base volume.
        StorageVolumes.discoverVolumes(this);
        this.titleBar = this.findViewById(R.id.title_bar);
        // The title comes from the app_name extra, passed through getAppName.
        this.titleBar.setTitleText(this.getAppName(this.getIntent().getStringExtra("app_name")));
        this.titleBar.setOnBackClickListener(this);
        ImageView imgAdd = this.findViewById(R.id.music_add);
        ImageView imgAdd2 = this.findViewById(R.id.music_add2);
        imgAdd.setOnClickListener(this.addClickListener);
        imgAdd2.setOnClickListener(this.addClickListener);
        this.progressBar = this.findViewById(R.id.progress_bar);
        this.promptLayout = this.findViewById(R.id.ll_prompt_add_music);
        this.gridView = this.findViewById(R.id.grdv_folders);
        if (this.isPortrait()) {
            this.columnCount = 3;
        } else {
            this.columnCount = 5;
        }

        this.gridView.setNumColumns(this.columnCount);
        this.gridView.setAdapter(this.folderAdapter);
        this.gridView.setOnItemClickListener(new FolderItemClickListener(this));
        this.numberLoginLayout = this.findViewById(R.id.numberlogin_layout);
        this.numberLoginLayout.setNumberLoginListener(new FolderLoginListener(this));
        // Mount, eject and scan-finished broadcasts carry file URIs, so the filter needs the file
        // scheme; a filter with no data scheme matches only intents without data. The receiver
        // also reads the volume path from that URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        filter.addDataScheme("file");
        // From Android 14 on, registration goes through ReceiverRegistrar; older versions register
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReceiverRegistrar.registerFolderSelectReceiver(this, this.mediaChangeReceiver, filter);
        } else {
            this.registerReceiver(this.mediaChangeReceiver, filter);
        }

        // Android 13 and later need READ_MEDIA_AUDIO, older versions WRITE_EXTERNAL_STORAGE. With
        // access the first load starts at once; without it the request uses code 10 and the load
        // starts in onRequestPermissionsResult.
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? this.hasPermission("android.permission.READ_MEDIA_AUDIO") : this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasPermission) {
            System.out.println("onGranteds---------------------");
            this.folderLoadTask = new FolderLoadTask();
            this.folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        } else {
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{"android.permission.READ_MEDIA_AUDIO"} : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.mediaChangeReceiver);
        if (this.folderLoadTask != null) {
            this.folderLoadTask.cancel(true);
            this.folderLoadTask = null;
        }

        if (this.coverLoadTask != null) {
            this.coverLoadTask.cancel(true);
            this.coverLoadTask = null;
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("onNewIntent");
        // A new load starts only if none is running and audio access is granted; a running load is
        // left to finish.
        if (this.folderLoadTask == null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? this.hasPermission("android.permission.READ_MEDIA_AUDIO") : this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))) {
            this.folderLoadTask = new FolderLoadTask();
            this.folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 10:
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("onGranteds---------------------");
                    this.folderLoadTask = new FolderLoadTask();
                    this.folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
                } else {
                    this.showPermissionDialog(this.getResources().getString(R.string.permisson_dlg_msg_music_audio), true);
                }
            default:
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.nowPlayingBucket = null;
        this.playingIndex = -1;
        if (MusicService.isRunning()) {
            MusicService service = MusicService.instance;
            this.nowPlayingBucket = service.currentBucket;
            // waits until the service releases its lock
            synchronized (service.lock) {
            }
        }

        this.folderAdapter.notifyDataSetChanged();
    }

    private final class AddButtonClickListener implements View.OnClickListener {
        private AddButtonClickListener() {
        }

        @Override
        public final void onClick(View v) {
            if (R.id.music_add == v.getId() || R.id.music_add2 == v.getId()) {
                String role = Role.PARENT.toString();
                FolderSelectActivity.this.getDataManager().getActiveKid().getPasswordType();
                FolderSelectActivity.this.numberLoginLayout.showLogin(role, "session_times", false);
            }

        }
    }

    /**
     * Draws one cell per entry in folders. getItem and getItemId return no data, so cells are
     * identified only by position.
     */
    public final class FolderAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return FolderSelectActivity.this.folders.size();
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return 0L;
        }

        /** @noinspection unused*/
        @Override
        public final View getView(int position, View views, ViewGroup parent) {
            ViewHolder holder;
            if (views == null) {
                views = FolderSelectActivity.this.getLayoutInflater().inflate(R.layout.gridview_media_folder_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = views.findViewById(R.id.txt_name);
                holder.countView = views.findViewById(R.id.txt_count);
                holder.coverView = views.findViewById(R.id.iv_cover);
                ImageView maskView = views.findViewById(R.id.iv_mask);
                views.setTag(holder);
            } else {
                holder = (ViewHolder)views.getTag();
            }

            MediaBucket folder = FolderSelectActivity.this.folders.get(position);
            holder.nameView.setText(folder.getBucketDisplayName());
            holder.countView.setText(folder.getMediaCount() + "");
            Context context = FolderSelectActivity.this.getApplicationContext();
            List<Song> songList = FolderSelectActivity.this.songsByFolder.get(folder.getPath());
            if (songList != null && songList.size() > 0 && songList.get(0).getCover(context) != null) {
                holder.coverView.setImageBitmap(songList.get(0).getCover(context));
            } else {
                holder.coverView.setImageResource(R.drawable.ic_file_music_default);
            }

            // The first bound cell whose bucket id equals the playing bucket's id fixes
            // playingIndex, and later matches are ignored while it is not -1. Example: with the
            // playing folder at position 4, binding cell 4 sets playingIndex to 4; before that
            // cell is bound it stays -1.
            if (FolderSelectActivity.this.playingIndex == -1 && FolderSelectActivity.this.nowPlayingBucket != null && FolderSelectActivity.this.nowPlayingBucket.getBucketId().equals(FolderSelectActivity.this.folders.get(position).getBucketId())) {
                FolderSelectActivity.this.playingIndex = position;
            }

            return views;
        }

        public final class ViewHolder {
            public TextView nameView;
            public TextView countView;
            public ImageView coverView;
        }
    }

    /**
     * Reacts to the three actions registered in onCreate.
     */
    private final class MediaChangeReceiver extends BroadcastReceiver {
        private MediaChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("FolderSelectActivity--mMediaChangeReceiver:" + action);
            // After a media scan the current load is cancelled and a fresh one started; its
            // onPreExecute clears the old list.
            if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
                if (FolderSelectActivity.this.folderLoadTask != null) {
                    FolderSelectActivity.this.folderLoadTask.cancel(true);
                }

                FolderSelectActivity.this.folderLoadTask = new FolderLoadTask();
                FolderSelectActivity.this.folderLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
            } else {
                // On mount or eject both tasks stop, and the grid is emptied with the progress bar
                // shown. No load starts here, so the list stays empty until a later scan-finished
                // broadcast or a new intent starts one.
                if (FolderSelectActivity.this.folderLoadTask != null) {
                    FolderSelectActivity.this.folderLoadTask.cancel(true);
                    FolderSelectActivity.this.folderLoadTask = null;
                }

                if (FolderSelectActivity.this.coverLoadTask != null) {
                    FolderSelectActivity.this.coverLoadTask.cancel(true);
                    FolderSelectActivity.this.coverLoadTask = null;
                }

                FolderSelectActivity.this.songsByFolder.clear();
                FolderSelectActivity.this.folders.clear();
                FolderSelectActivity.this.folderAdapter.notifyDataSetChanged();
                FolderSelectActivity.this.progressBar.setVisibility(View.VISIBLE);
                // The volume list is updated from the URI path: added on mount, and removed on
                // eject, the only other action that reaches this branch.
                if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                    StorageVolumes.addVolume(intent.getData().getPath());
                } else {
                    StorageVolumes.removeVolume(intent.getData().getPath());
                }
            }

        }
    }

    /**
     * Finds one cover song for each folder in folders and publishes each find at once, so
     * thumbnails appear one by one.
     */
    public final class CoverLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void... params) {
            Context context = FolderSelectActivity.this.getApplicationContext();
            // Paths are made relative to the first volume so that a folder can be looked up on
            // every volume. If a folder path is shorter than the volume path, substring throws and
            // relativePath is left null.
            String volume = StorageVolumes.volumePaths.get(0);

            for (MediaBucket folder : FolderSelectActivity.this.folders) {
                if (this.isCancelled()) {
                    break;
                }

                String relativePath;
                try {
                    relativePath = folder.getPath().substring(volume.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    relativePath = null;
                }

                List<Song> coverSongs = new ArrayList();
                // Folders with bit 8 in their media type are searched on every volume, and others
                // only at their own path; FolderLoadTask sets that bit on the public music folder
                // and its subfolders. Example: with volumes /storage/emulated/0 and
                // /storage/sdcard1, a flagged folder /storage/emulated/0/Music/Kids is checked
                // there and then at /storage/sdcard1/Music/Kids.
                int vCount = (folder.getMediaType() & 8) == 0 ? 1 : StorageVolumes.volumePaths.size();
                int coverCount = 0;
                String path = null;

                for (int j = 0; j < vCount; ++j) {
                    if (this.isCancelled()) {
                        return null;
                    }

                    String folderPath;
                    if (vCount == 1) {
                        folderPath = folder.getPath();
                    } else {
                        folderPath = StorageVolumes.volumePaths.get(j) + relativePath;
                    }

                    // The key stays the first volume's path, the one getView looks up, even when
                    // the cover is found on a later volume.
                    if (j == 0) {
                        path = new String(folderPath);
                    }

                    // Rows are read by position: column 1 as the file path and column 5 as the
                    // album id. Only files whose parent folder equals folderPath, ignoring case,
                    // count, so songs in subfolders are passed over.
                    Cursor cursor = FileUtils.queryByPath(0, folderPath, Song.PROJECTION, null).query(FolderSelectActivity.this.contentResolver);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            if (this.isCancelled()) {
                                cursor.close();
                                return null;
                            }

                            if (FileUtils.getParentPath(cursor.getString(1)).equalsIgnoreCase(folderPath)) {
                                long albumId = cursor.getLong(5);
                                // An album not yet in coverLoaded is decoded once. One marked true
                                // is taken without decoding, and one marked false is skipped.
                                if (!FolderSelectActivity.this.coverLoaded.containsKey(albumId) || FolderSelectActivity.this.coverLoaded.get(albumId)) {
                                    boolean alreadyAdded = false;
                                    for (Song song : coverSongs) {
                                        if (albumId == song.albumId) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }

                                    if (!alreadyAdded) {
                                        Song coverSong = new Song(1);
                                        coverSong.readFrom(cursor);
                                        if (FolderSelectActivity.this.coverLoaded.containsKey(albumId)) {
                                            coverSongs.add(coverSong);
                                        } else if (coverSong.getCover(context) == null) {
                                            // no cover for this album, try the next song
                                            FolderSelectActivity.this.coverLoaded.put(albumId, false);
                                            // In a do-while loop, continue still runs moveToNext,
                                            // so the scan moves on to the next row.
                                            continue;
                                        } else {
                                            coverSongs.add(coverSong);
                                            FolderSelectActivity.this.coverLoaded.put(albumId, true);
                                        }

                                        // One cover per folder: the row loop ends after the first
                                        // accepted song.
                                        ++coverCount;
                                        break;
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // A found cover is stored and shown at once, and the remaining volumes are not
                    // searched.
                    if (coverCount > 0) {
                        FolderSelectActivity.this.songsByFolder.put(path, coverSongs);
                        this.publishProgress();
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            FolderSelectActivity.this.folderAdapter.notifyDataSetChanged();
        }

        @Override
        public final void onPostExecute(Void result) {
            // Clears the field once the covers are done; a cancelled task does not reach this.
            FolderSelectActivity.this.coverLoadTask = null;
        }
    }

    /**
     * Builds the folder list off the UI thread; onPreExecute empties the grid and onPostExecute
     * fills it.
     */
    public final class FolderLoadTask extends AsyncTask<Void, Void, List<MediaBucket>> {
        public final FolderSelectActivity activity = FolderSelectActivity.this;
        @Override
        public final List<MediaBucket> doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            HomeDataStore dataManager = FolderSelectActivity.this.getDataManager();
            String likeKidId = FolderSelectActivity.this.currentKid.getId();
            String temp = AccessStatus.ENABLE.toString();
            List<MediaBucket> folders;
            // DAO access is serialised on the data store object, together with any other code that
            // locks it.
            synchronized (dataManager) {
                folders = dataManager.kidMediaDao.getBuckets(likeKidId, temp);
            }

            // Keys are lower-cased paths, so stored paths that differ only in case collapse into
            // one bucket, with the later one kept.
            HashMap<String, MediaBucket> mediaBucketHashMap = new HashMap();
            if (folders != null && folders.size() > 0) {
                for (MediaBucket mediaBucket : folders){
                    mediaBucketHashMap.put(mediaBucket.getPath().toLowerCase(), mediaBucket);
                }
            }

            LinkedList<MediaBucket> buckets = new LinkedList();
            // The images, videos and books album folders on the first volume are dropped. Each key
            // is built with a trailing separator, so only a stored path that ends in a separator
            // matches.
            String[] albumPathList = new String[]{AlbumPaths.IMAGES, AlbumPaths.VIDEOS, AlbumPaths.BOOKS};

            for (int i = 0; i < albumPathList.length; ++i) {
                String albumPath = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), albumPathList[i]).getAbsolutePath() + File.separator;
                String lowercasePath = albumPath.toLowerCase();
                if (mediaBucketHashMap.containsKey(lowercasePath)) {
                    mediaBucketHashMap.remove(lowercasePath);
                }
            }

            // If the public audio folder is stored, it is renamed to the public music label,
            // flagged with bit 8 and put first in buckets. It also leaves the map, so it is not
            // listed twice.
            String publicPath = AlbumPaths.AUDIOS;
            String albumPath = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), publicPath).getAbsolutePath() + File.separator;
            String lowercasePath = albumPath.toLowerCase();
            if (mediaBucketHashMap.containsKey(lowercasePath)) {
                MediaBucket folder = mediaBucketHashMap.get(lowercasePath);
                folder.setBucketDisplayName(FolderSelectActivity.this.getString(R.string.public_music));
                folder.setMediaType(8);
                buckets.add(folder);
                mediaBucketHashMap.remove(lowercasePath);
            }

            String vPath0 = StorageVolumes.volumePaths.get(0);
            // collect the subfolders of the public music folder on every volume
            for (MediaBucket publicFolder : buckets) {
                if (this.isCancelled()) {
                    return null;
                }

                // At this point buckets holds at most the public folder. Its path relative to the
                // first volume is tried on each volume in turn.
                String folderPath1 = publicFolder.getPath().substring(vPath0.length());

                for (String vPath : StorageVolumes.volumePaths) {
                    if (this.isCancelled()) {
                        return null;
                    }

                    String checkPath = vPath + folderPath1;
                    Cursor cursor = FileUtils.queryByPath(0, checkPath, Song.PATH_PROJECTION, null).query(FolderSelectActivity.this.contentResolver);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            if (this.isCancelled()) {
                                cursor.close();
                                return null;
                            }

                            // A song whose parent folder differs from checkPath lies in a
                            // subfolder. That folder is rebased onto the first volume, so the same
                            // subfolder on several volumes shares one key. Example:
                            // /storage/sdcard1/Music/Kids becomes /storage/emulated/0/Music/Kids.
                            String cPath = FileUtils.getParentPath(cursor.getString(1));
                            if (!checkPath.equalsIgnoreCase(cPath)) {
                                String p = cPath.substring(vPath.length());
                                p = vPath0 + p;
                                String pLowercase = p.toLowerCase();
                                if (!mediaBucketHashMap.containsKey(pLowercase)) {
                                    // A subfolder not already stored becomes a new bucket with a
                                    // count of 0, its id from getBucketId and its name from the
                                    // folder name. It inherits the public folder's media type, so
                                    // it too is counted on every volume. A stored bucket with the
                                    // same key is kept as it is.
                                    MediaBucket tempfolder = new MediaBucket(null, String.valueOf(FileUtils.getBucketId(cPath)), FileUtils.getFolderName(cPath), AlbumPaths.AUDIOS, p, MediaPathType.NORMAL.toString(), 0);
                                    tempfolder.setMediaType(publicFolder.getMediaType());
                                    mediaBucketHashMap.put(pLowercase, tempfolder);
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // The remaining buckets, stored ones and found subfolders alike, follow the public
            // folder in the order set by bucketNameComparator.
            ArrayList<MediaBucket> otherList = new ArrayList(mediaBucketHashMap.values());
            Collections.sort(otherList, ParentMediaActivity.bucketNameComparator);
            buckets.addAll(otherList);
            Log.d(FolderSelectActivity.TAG, "loading using time0: " + (System.currentTimeMillis() - startTime) + "ms");

            ArrayList<MediaBucket> result = new ArrayList();

            // Counts each folder's songs and keeps only the folders that hold at least one.
            for (MediaBucket folder : buckets) {
                if (this.isCancelled()) {
                    return null;
                }

                String folderPath;
                try {
                    folderPath = folder.getPath().substring(vPath0.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    folderPath = null;
                }

                // This is the same volume rule as in CoverLoadTask: bit 8 means every volume is
                // searched.
                int vCount = (folder.getMediaType() & 8) == 0 ? 1 : StorageVolumes.volumePaths.size();

                for (int j = 0; j < vCount; ++j) {
                    if (this.isCancelled()) {
                        return null;
                    }

                    String checkPathx;
                    if (vCount == 1) {
                        checkPathx = folder.getPath();
                    } else {
                        checkPathx = StorageVolumes.volumePaths.get(j) + folderPath;
                    }

                    Cursor cursor = FileUtils.queryByPath(0, checkPathx, Song.PROJECTION, null).query(FolderSelectActivity.this.contentResolver);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            if (this.isCancelled()) {
                                cursor.close();
                                return null;
                            }

                            String tempPath = FileUtils.getParentPath(cursor.getString(1));
                            // Only files directly in the folder count. incMediaCount adds to
                            // whatever count the bucket already holds, and new subfolder buckets
                            // start at 0. Example: 3 songs on the first volume and 2 on the second
                            // give a flagged folder a count of 5.
                            if (tempPath.equalsIgnoreCase(checkPathx)) {
                                folder.incMediaCount();
                            }
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (folder.getMediaCount() > 0) {
                    result.add(folder);
                }
            }

            Log.d(FolderSelectActivity.TAG, "loading using time1: " + (System.currentTimeMillis() - startTime) + "ms");

            return result;
        }

        @Override
        public final void onPreExecute() {
            System.out.println("onPreExecute-----------------------");
            FolderSelectActivity.this.songsByFolder.clear();
            FolderSelectActivity.this.folders.clear();
            FolderSelectActivity.this.folderAdapter.notifyDataSetChanged();
            FolderSelectActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onPostExecute(List<MediaBucket> mediaBuckets) {
            FolderSelectActivity.this.progressBar.setVisibility(View.GONE);
            FolderSelectActivity.this.folders.addAll(mediaBuckets);
            FolderSelectActivity.this.nowPlayingBucket = null;
            FolderSelectActivity.this.playingIndex = -1;
            if (MusicService.isRunning()) {
                MusicService service = MusicService.instance;
                FolderSelectActivity.this.nowPlayingBucket = service.currentBucket;
                // waits until the service releases its lock
                synchronized (service.lock) {
                }
            }

            FolderSelectActivity.this.folderAdapter.notifyDataSetChanged();
            // The field is cleared before FolderLoadedRunnable is posted, so later intents can
            // start a new load.
            FolderSelectActivity.this.folderLoadTask = null;
            FolderSelectActivity.this.runOnUiThread(new FolderLoadedRunnable(this));
            // 0 is View.VISIBLE and 8 is View.GONE, so the add-music prompt shows only when no
            // folder holds songs.
            FolderSelectActivity.this.promptLayout.setVisibility(FolderSelectActivity.this.folders.size() == 0 ? 0 : 8);
        }
    }
}
