/*
 * Lists the media folders found on the device's storage volumes and lets a parent switch each one
 * on or off for the kid passed in the launching intent. onCreate reads the kid, registers a
 * receiver for mount, eject and scanner-finished broadcasts and, once read permission is held or
 * granted, runs MediaScanTask on a shared executor. The task merges MediaStore rows with buckets
 * stored by the data manager and returns four public-folder buckets followed by the other folders
 * sorted by name. onPostExecute hands that list to MediaBucketAdapter. Checkbox changes edit the
 * buckets in memory, and onPause writes them back through the data manager.
 */
package com.ralnoro.iwawahome2.ui;

import android.Manifest;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Image;
import com.ralnoro.iwawahome2.media.Song;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;

import executors.AppExecutors;
import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentMediaActivity extends HomeBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ParentMediaPreview.MediaDeletedListener, TitleBar.OnBackClickListener {

    private static final String TAG = "ParentMediaActivity";
    /**
     * Shown while a scan runs in place of listView; every path that clears the list shows this
     * view, and onPostExecute hides it again.
     */
    public View progressContainer;
    public ListView listView;
    public ParentMediaPreview preview;
    public MediaBucketAdapter adapter;
    /**
     * Only the scan currently in flight; onPostExecute, onStop and the media receiver set this
     * back to null, so a null value means no scan is running.
     */
    public MediaScanTask scanTask;
    public Kid kid;
    public ContentResolver contentResolver;
    /**
     * Replaced by the scan result in onPostExecute and set to null when the kid is deleted;
     * onPause and the receiver treat null as "nothing to do".
     */
    public List<MediaBucket> buckets = new ArrayList<MediaBucket>();
    /**
     * Starts as UNDEFINED so the first configuration change always differs and rebuilds the
     * adapter.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    public static final Comparator<MediaBucket> bucketNameComparator = new BucketNameComparator();
    public final MediaStateReceiver mediaStateReceiver = new MediaStateReceiver();
    /**
     * Lets onDestroy skip unregistering when onCreate returned early for a missing kid, before the
     * receiver was registered.
     */
    private boolean receiverRegistered;
    /**
     * Set only when onStop cancelled a running scan, so onStart restarts the scan only in that
     * case and not on every start.
     */
    private boolean scanCancelledOnStop;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_media);
        // Without a kid there is nothing to grant access for, so the page redirects and returns
        // before any view, adapter or receiver is set up.
        kid = getIntent().getParcelableExtra("kid");
        if (kid == null) {
            openPageInNewTask("parent_homepage");
            return;
        }

        adapter = new MediaBucketAdapter();
        contentResolver = getContentResolver();

        // Volume discovery must run before any scan or row binding, since both read
        // StorageVolumes.volumePaths and the adapter reads its first entry.
        StorageVolumes.discoverVolumes(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(4);
        titleBar.setTitle1Text(kid.getName());
        titleBar.setOnBackClickListener(this);
        listView = findViewById(R.id.lst_media);
        listView.setAdapter(adapter);
        preview = findViewById(R.id.preview);
        preview.setOnMediaDeletedListener(this);
        progressContainer = findViewById(R.id.progressContainer);

        initAdView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The media broadcasts carry the mount point as a file URI, so without this scheme the
        // filter would match none of them; the receiver later reads that path from getData().
        intentFilter.addDataScheme("file");
        // From API 34 on, the receiver is registered with the not-exported flag; older releases
        // use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mediaStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mediaStateReceiver, intentFilter);
        }
        receiverRegistered = true;

        boolean hasReadPermission;
        // On API 33 and later all three media read permissions must be held before scanning; one
        // missing permission sends all three to the request below. Earlier releases check only
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasMediaImageRead = hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
            boolean hasMediaVideoRead = hasPermission(Manifest.permission.READ_MEDIA_VIDEO);
            boolean hasMediaAudioRead = hasPermission(Manifest.permission.READ_MEDIA_AUDIO);
            hasReadPermission = hasMediaImageRead && hasMediaVideoRead && hasMediaAudioRead;
        } else {
            boolean hasReadWritePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasReadPermission = hasReadWritePermission;
        }

        if (hasReadPermission) {
            scanTask = new MediaScanTask();
            scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
        } else {

            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            // Request code 10 is matched in onRequestPermissionsResult, which starts the scan once
            // everything is granted.
            ActivityCompat.requestPermissions(this, permissions, 10);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(mediaStateReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        // Only the kid shown here matters; nulling kid and buckets makes onPause persist nothing
        // and the media receiver ignore later broadcasts before the page is replaced.
        if (kid != null && kid.getId().equals(event.kid.getId())) {
            kid = null;
            buckets = null;
            openPageInNewTask("parent_homepage");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so kid-deleted events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);
        // A scan that onStop cancelled starts again.
        if (scanCancelledOnStop && scanTask == null) {
            scanTask = new MediaScanTask();
            scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
        }
        scanCancelledOnStop = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // A scan never runs in the background after the activity stops; the flag hands the restart
        // over to onStart.
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
            scanCancelledOnStop = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (buckets != null) {
            for (MediaBucket mediaBucket : buckets) {
                // A bucket with a null id or "-1" has never been stored. It is inserted only when
                // at least one kid is attached, and the returned id is kept so the next pause
                // updates the row instead of inserting it again.
                if (mediaBucket.getId() == null || mediaBucket.getId().equals("-1")) {
                    if (mediaBucket.getAuthKids().size() > 0) {
                        String id = getDataManager().insertMedia(mediaBucket);
                        mediaBucket.setId(id);
                    }
                } else {
                    getDataManager().updateMedia(mediaBucket);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 10) {
            return;
        }
        // The first denied permission shows one dialog and stops; on API 33+ the message depends
        // on whether audio was the denied one. If grantResults is empty the loop does not run and
        // the scan starts as if everything were granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (Manifest.permission.READ_MEDIA_AUDIO.equals(permissions[i])) {
                        showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_music_audio), true);
                    } else {
                        showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_photos_videos), true);
                    }
                } else {
                    showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_storage), true);
                }
                return;
            }
        }
        scanTask = new MediaScanTask();
        scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the adapter forces every row to re-inflate for the new orientation. The first
        // visible position and its pixel offset, less the list's top padding, are saved first and
        // restored afterwards so the scroll position survives. Example: row 5 showing 12px below
        // the top with a 4px padding restores to row 5 at 8px.
        if (orientation != newConfig.orientation) {
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            top -= getResources().getDimensionPixelSize(R.dimen.listview_top_padding);
            adapter = new MediaBucketAdapter();
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);
            preview.invalidate();

            orientation = newConfig.orientation;
        }
    }

    @Override
    public final boolean onBackClick() {
        // Returns false after it has only closed the preview, and true when the preview was
        // already hidden.
        if (preview.isShowing()) {
            preview.hide();
            return false;
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        if (preview.isShowing()) {
            preview.hide();
        } else {
            openPageInNewTask("parent_homepage");
        }
    }

    @Override
    public void onClick(final View v) {
        // The menu is built in a posted runnable rather than inside the click itself. The bucket
        // comes from the overflow view's tag set in getView.
        v.post(new Runnable() {
            @Override
            public void run() {
                final MediaBucket bucket = (MediaBucket) v.getTag();
                PopupMenu popup = new PopupMenu(ParentMediaActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.parent_media_popup, popup.getMenu());
                // An empty folder gets the first menu item disabled; the other items stay
                // available.
                if (bucket.getMediaCount() == 0) {
                    popup.getMenu().getItem(0).setEnabled(false);
                }
                popup.setOnMenuItemClickListener(new MenuItemClickListener(ParentMediaActivity.this, popup, bucket));
                popup.show();
            }
        });
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MediaBucket bucket = (MediaBucket) buttonView.getTag();
        // The tag is null until getView binds the row, so a check change before binding is
        // ignored.
        if (bucket != null) {
            // Only the in-memory bucket changes here; the new status reaches storage when onPause
            // saves the buckets.
            String status = isChecked ? AccessStatus.ENABLE.toString() : AccessStatus.DISABLE.toString();
            bucket.addOrAlterAuthStatus(kid.getId(), status);
        }
    }

    @Override
    public final void onMediaDeleted(MediaBucket bucket) {
        // Only a bucket whose count has dropped to zero is removed. Its stored row and its kid
        // links are deleted only when it has a real id, meaning it was saved before; an unsaved
        // bucket is just dropped from the list.
        if (bucket.getMediaCount() == 0) {
            preview.hide();
            // public folders (type bit 8) stay in the list even when empty
            if ((bucket.getMediaType() & 8) == 0) {
                if (bucket.getId() != null && !bucket.getId().equals("-1")) {
                    getDataManager().deleteMedia(bucket.getId());
                    getDataManager().deleteKidMediaByMedia(bucket.getId());
                }
                buckets.remove(bucket);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // A result with code 1001 reopens the preview only when the launched activity returned
            // RESULT_OK; every other request code goes to the base class.
            case 1001:
                if (resultCode == RESULT_OK) {
                    preview.show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Buckets that are null or have an empty display name sort before named ones, and two such
     * buckets compare equal. Named buckets are compared with the default-locale Collator, so the
     * order follows locale rules, not raw char codes. Example: compare(null, "Camera") gives -1.
     */
    private static final class BucketNameComparator implements Comparator<MediaBucket> {

        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(MediaBucket bucket1, MediaBucket bucket2) {
            int res;
            if (bucket1 == null || TextUtils.isEmpty(bucket1.getBucketDisplayName())) {
                res = (bucket2 == null || TextUtils.isEmpty(bucket2.getBucketDisplayName())) ? 0 : -1;
            } else if (bucket2 == null || TextUtils.isEmpty(bucket2.getBucketDisplayName())) {
                res = 1;
            } else {
                res = collator.compare(bucket1.getBucketDisplayName(), bucket2.getBucketDisplayName());
            }
            return res;
        }
    }

    public final class MediaBucketAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return buckets.size();
        }

        @Override
        public final Object getItem(int position) {
            // Rows are bound straight from buckets by position, so this adapter never returns an
            // item.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            BucketViewHolder holder;
            View v = convertView;
            // Listeners are attached once when a row is inflated. Recycled rows keep them, and
            // only the tags pointing at the bucket change per position.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.listview_parent_media_item, parent, false);
                holder = new BucketViewHolder();
                holder.icon = v.findViewById(R.id.iv_icon);
                holder.name = v.findViewById(R.id.txt_name);
                holder.path = v.findViewById(R.id.txt_path);
                holder.authCheckBox = v.findViewById(R.id.chk_auth);
                holder.authCheckBox.setOnCheckedChangeListener(ParentMediaActivity.this);
                holder.overflow = v.findViewById(R.id.iv_overflow);
                holder.overflow.setOnClickListener(ParentMediaActivity.this);
                v.setTag(holder);
            } else {
                holder = (BucketViewHolder) v.getTag();
            }

            MediaBucket bucket = buckets.get(position);
            // The count is appended straight to the name, so a folder "Camera" holding 12 files
            // shows "Camera(12)".
            String mediaCount = "(" + bucket.getMediaCount() + ")";

            holder.name.setText(bucket.getBucketDisplayName() + mediaCount);
            // The scan fills pathShow with a "[volume label]relative path" form. Buckets on no
            // known volume have none and show the raw path instead.
            if (bucket.getPathShow() != null) {
                holder.path.setText(bucket.getPathShow());
            } else {
                holder.path.setText(bucket.getPath());
            }
            // The checkbox tag is set before setChecked below. When the checked state changes, the
            // listener then writes the status to this row's bucket and not to the one the recycled
            // row showed before. A bucket with no status for this kid, bound into a checked row,
            // therefore gets DISABLE recorded.
            holder.authCheckBox.setTag(bucket);
            holder.overflow.setTag(bucket);

            int icon = R.drawable.ic_morenwenjian;
            int[] icons = {R.drawable.ic_xiangce, R.drawable.ic_shipin, R.drawable.ic_yinyue, R.drawable.ic_tuku};
            String[] dirs = {AlbumPaths.IMAGES, AlbumPaths.VIDEOS, AlbumPaths.AUDIOS, AlbumPaths.PICTURES};
            String authStatus = bucket.getAuthStatus(kid.getId());
            if (authStatus != null && authStatus.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
                holder.authCheckBox.setChecked(true);
            } else {
                holder.authCheckBox.setChecked(false);
            }

            // Each of the four album folders is built on the first volume with a trailing
            // separator and compared with the bucket path ignoring case. A match swaps the default
            // icon for that folder's icon. A bucket on another volume keeps the default icon.
            if (icon == R.drawable.ic_morenwenjian) {
                for (int i = 0; i < 4; i++) {
                    String path = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), dirs[i]).getAbsolutePath() + File.separator;
                    if (path.equalsIgnoreCase(bucket.getPath())) {
                        icon = icons[i];
                    }
                }
            }

            holder.icon.setImageResource(icon);

            return v;
        }
    }

    public final class MediaScanTask extends AsyncTask<Void, Void, List<MediaBucket>> {

        @Override
        public final void onPreExecute() {
            // Clears the list and shows the progress view on the UI thread before the background
            // work starts, so stale rows are never shown during a scan.
            buckets.clear();
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public final List<MediaBucket> doInBackground(Void... params) {
            HashMap<String, MediaBucket> bucketMap = new HashMap<String, MediaBucket>();
            HashMap<String, MediaBucket> authMap = new HashMap<String, MediaBucket>();
            // Stored buckets are keyed by lower-case path so that they match the lower-cased
            // folder keys built from MediaStore rows below.
            List<MediaBucket> authBuckets = getDataManager().getMediaBuckets();

            if (authBuckets != null) {
                for (MediaBucket mediaBucket : authBuckets) {
                    authMap.put(mediaBucket.getPath().toLowerCase(), mediaBucket);
                }
            }

            String mediaBucketId;
            String mediaBucketName;
            Cursor c;
            int dataColumnIndex;
            int bucketIdColumnIndex;
            int bucketNameColumnIndex;
            MediaBucket bucket;
            String mediaPath;
            // query kinds: 0 audio, 1 video, 2 image; media type bits: 1 audio, 2 image, 4 video, 8 public folder
            c = FileUtils.buildQuery(2, Image.PROJECTION).query(contentResolver);
            // Each file row is grouped under its parent folder, keyed in lower case, so folders
            // whose paths differ only in case merge. A folder already seen gets its count raised.
            // A stored folder is moved from authMap to bucketMap, keeping its id and kid links,
            // with its count starting at 1. An unknown folder becomes a new bucket with a null id,
            // which marks it as unsaved for onPause.
            if (c != null && c.getCount() > 0) {
                dataColumnIndex = c.getColumnIndex("_data");
                bucketIdColumnIndex = c.getColumnIndex("bucket_id");
                bucketNameColumnIndex = c.getColumnIndex("bucket_display_name");
                c.moveToFirst();
                do {
                    // Cancellation is checked on every row and ends the scan with null; AsyncTask
                    // then skips onPostExecute, so buckets keeps whatever it held.
                    if (isCancelled()) {
                        c.close();
                        return null;
                    }
                    mediaPath = c.getString(dataColumnIndex);
                    if (!TextUtils.isEmpty(mediaPath)) {
                        mediaPath = FileUtils.getParentPath(mediaPath);
                        String lowerCaseMediaPath = mediaPath.toLowerCase();
                        if (bucketMap.containsKey(lowerCaseMediaPath)) {
                            bucket = bucketMap.get(lowerCaseMediaPath);
                            bucket.incMediaCount();
                        } else {
                            if (authMap.containsKey(lowerCaseMediaPath)) {
                                bucket = authMap.get(lowerCaseMediaPath);
                                bucket.setMediaCount(1);
                                bucket.setMediaType(2);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                                authMap.remove(lowerCaseMediaPath);
                            } else {
                                mediaBucketId = c.getString(bucketIdColumnIndex);
                                mediaBucketName = c.getString(bucketNameColumnIndex);
                                bucket = new MediaBucket(null, mediaBucketId, mediaBucketName == null ? "" : mediaBucketName, mediaBucketName == null ? "" : mediaBucketName, mediaPath, MediaPathType.NORMAL.toString(), 1);
                                bucket.setMediaType(2);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            // The same grouping for video rows. A folder already found by the image pass also gets
            // the video type set here.
            c = FileUtils.buildQuery(1, Video.PROJECTION).query(contentResolver);
            if (c != null && c.getCount() > 0) {
                dataColumnIndex = c.getColumnIndex("_data");
                bucketIdColumnIndex = c.getColumnIndex("bucket_id");
                bucketNameColumnIndex = c.getColumnIndex("bucket_display_name");
                c.moveToFirst();
                do {
                    if (isCancelled()) {
                        c.close();
                        return null;
                    }
                    mediaPath = c.getString(dataColumnIndex);
                    if (!TextUtils.isEmpty(mediaPath)) {
                        mediaPath = FileUtils.getParentPath(mediaPath);
                        String lowerCaseMediaPath = mediaPath.toLowerCase();
                        if (bucketMap.containsKey(lowerCaseMediaPath)) {
                            bucket = bucketMap.get(lowerCaseMediaPath);
                            bucket.incMediaCount();
                            bucket.setMediaType(4);
                        } else {
                            if (authMap.containsKey(lowerCaseMediaPath)) {
                                bucket = authMap.get(lowerCaseMediaPath);
                                bucket.setMediaCount(1);
                                bucket.setMediaType(4);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                                authMap.remove(lowerCaseMediaPath);
                            } else {
                                mediaBucketId = c.getString(bucketIdColumnIndex);
                                mediaBucketName = c.getString(bucketNameColumnIndex);
                                bucket = new MediaBucket(null, mediaBucketId, mediaBucketName == null ? "" : mediaBucketName, mediaBucketName == null ? "" : mediaBucketName, mediaPath, MediaPathType.NORMAL.toString(), 1);
                                bucket.setMediaType(4);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            // The audio pass reads only the data column. A new bucket's id and name are derived
            // from the folder path through FileUtils instead of from MediaStore bucket columns.
            c = FileUtils.buildQuery(0, Song.PROJECTION).query(contentResolver);

            if (c != null && c.getCount() > 0) {
                dataColumnIndex = c.getColumnIndex("_data");
                c.moveToFirst();
                do {
                    if (isCancelled()) {
                        c.close();
                        return null;
                    }
                    mediaPath = c.getString(dataColumnIndex);
                    if (!TextUtils.isEmpty(mediaPath)) {
                        mediaPath = FileUtils.getParentPath(mediaPath);
                        String lowerCaseMediaPath = mediaPath.toLowerCase();
                        if (bucketMap.containsKey(lowerCaseMediaPath)) {
                            bucket = bucketMap.get(lowerCaseMediaPath);
                            bucket.incMediaCount();
                            bucket.setMediaType(1);
                        } else {
                            if (authMap.containsKey(lowerCaseMediaPath)) {
                                bucket = authMap.get(lowerCaseMediaPath);
                                bucket.setMediaCount(1);
                                bucket.setMediaType(1);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                                authMap.remove(lowerCaseMediaPath);
                            } else {
                                mediaBucketId = String.valueOf(FileUtils.getBucketId(mediaPath));
                                mediaBucketName = FileUtils.getFolderName(c.getString(dataColumnIndex));
                                bucket = new MediaBucket(null, mediaBucketId, mediaBucketName == null ? "" : mediaBucketName, mediaBucketName == null ? "" : mediaBucketName, mediaPath, MediaPathType.NORMAL.toString(), 1);
                                bucket.setMediaType(1);
                                bucketMap.put(lowerCaseMediaPath, bucket);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            String mediaPublicPath;
            ArrayList<MediaBucket> publicBuckets = new ArrayList<MediaBucket>();
            // Entries pair by index: public_album with IMAGES, public_music with AUDIOS,
            // public_pictures with PICTURES, public_video with VIDEOS. Each pair becomes one
            // bucket that spans every storage volume.
            int[] publicNames = {R.string.public_album, R.string.public_music, R.string.public_pictures, R.string.public_video};
            String[] dirNames = {AlbumPaths.IMAGES, AlbumPaths.AUDIOS, AlbumPaths.PICTURES, AlbumPaths.VIDEOS};
            for (int i = 0; i < 4; i++) {
                if (isCancelled()) {
                    return null;
                }
                int mediaCount = 0;
                int mediaType = 0;
                MediaBucket publicBucket = null;
                String pathShow = null;
                String pathTag = null;
                for (int j = 0; j < StorageVolumes.volumePaths.size(); j++) {
                    if (isCancelled()) {
                        return null;
                    }
                    mediaPublicPath = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(j), dirNames[i]).getAbsolutePath() + File.separator;
                    // Counts come from the query kinds listed above. The type values are sums of
                    // the bits listed above: 14 = 8+4+2 (public, video, image), 9 = 8+1, 10 = 8+2,
                    // 12 = 8+4.
                    switch (i) {
                        case 0:
                            mediaCount = FileUtils.countMedia(contentResolver, 2, mediaPublicPath)
                                    + FileUtils.countMedia(contentResolver, 1, mediaPublicPath);
                            mediaType = 14;
                            break;
                        case 1:
                            mediaCount = FileUtils.countMedia(contentResolver, 0, mediaPublicPath);
                            mediaType = 9;
                            break;
                        case 2:
                            mediaCount = FileUtils.countMedia(contentResolver, 2, mediaPublicPath);
                            mediaType = 10;
                            break;
                        case 3:
                            mediaCount = FileUtils.countMedia(contentResolver, 1, mediaPublicPath);
                            mediaType = 12;
                            break;
                    }

                    String lowerCasePath = mediaPublicPath.toLowerCase();
                    // The first volume decides which bucket object stands for the public folder. A
                    // folder already holding media is taken out of bucketMap so it is not listed
                    // twice. A stored one is taken out of authMap so it is not deleted below,
                    // which keeps its id and kid links. Otherwise a new bucket starts with a count
                    // of 0.
                    if (j == 0) {
                        mediaBucketName = getString(publicNames[i]);

                        if (bucketMap.containsKey(lowerCasePath)) {
                            publicBucket = bucketMap.get(lowerCasePath);
                            publicBucket.setBucketDisplayName(mediaBucketName);
                            publicBucket.setPathType(MediaPathType.RECURSION.toString());
                            bucketMap.remove(lowerCasePath);
                        } else if (authMap.containsKey(lowerCasePath)) {
                            publicBucket = authMap.get(lowerCasePath);
                            publicBucket.setBucketDisplayName(mediaBucketName);
                            publicBucket.setPathType(MediaPathType.RECURSION.toString());
                            authMap.remove(lowerCasePath);
                        } else {
                            mediaBucketId = String.valueOf(FileUtils.getBucketId(mediaPublicPath));
                            publicBucket = new MediaBucket(null, mediaBucketId, mediaBucketName, dirNames[i], mediaPublicPath, MediaPathType.RECURSION.toString(), 0);
                        }
                        publicBucket.setMediaCount(mediaCount);
                        // The type is reset before the combined public value is set, so bits left
                        // by the file passes or by storage do not carry over.
                        publicBucket.resetMediaType();
                        publicBucket.setMediaType(mediaType);
                        // The tag is left without its closing bracket so that later volumes can
                        // append their labels before it is closed after the volume loop.
                        pathTag = "[" + StorageVolumes.mountLabels.get(StorageVolumes.volumePaths.get(j));
                        pathShow = mediaPublicPath.substring(StorageVolumes.volumePaths.get(j).length());
                    } else {
                        publicBucket.addMediaCount(mediaCount);
                        ArrayList<String> mapKeys = new ArrayList<String>(bucketMap.keySet());
                        for (String key : mapKeys) {
                            if (key.contains(lowerCasePath)) {
                                bucketMap.remove(key);
                            }
                        }

                        pathTag = new StringBuilder(pathTag).append("&").append(StorageVolumes.mountLabels.get(StorageVolumes.volumePaths.get(j))).toString();
                    }
                }

                // With two volumes labelled A and B, the result is "[A&B]" followed by the path
                // relative to the first volume, which keeps its trailing separator.
                publicBucket.setPathShow(pathTag + "]" + pathShow);
                publicBuckets.add(publicBucket);
            }

            // Whatever is still in authMap is a stored folder that no file row and no public
            // folder claimed in this scan. Its kid links are deleted first, then the bucket
            // itself.
            if (authMap.size() > 0) {
                Collection<MediaBucket> c2 = authMap.values();
                for (MediaBucket mediaBucket : c2) {
                    if (isCancelled()) {
                        return null;
                    }

                    getDataManager().deleteKidMediaByMedia(mediaBucket.getId());
                    getDataManager().deleteMedia(mediaBucket.getId());
                }
            }

            // Removes every remaining folder whose lower-case path contains a public folder's path
            // from the first volume, which covers the folder itself and the folders beneath it.
            for (MediaBucket publicMediaBucket : publicBuckets) {
                mediaPath = publicMediaBucket.getPath().toLowerCase();
                ArrayList<String> mapKeys = new ArrayList<String>(bucketMap.keySet());

                for (String key : mapKeys) {
                    if (isCancelled()) {
                        return null;
                    }

                    if (key.contains(mediaPath)) {
                        bucketMap.remove(key);
                    }
                }
            }

            Collection<MediaBucket> col = bucketMap.values();
            ArrayList<MediaBucket> mediaBuckets = new ArrayList<MediaBucket>(col);
            // Only the ordinary folders are sorted by name. The public buckets stay first, in
            // their fixed array order, when the lists are joined below.
            Collections.sort(mediaBuckets, bucketNameComparator);
            for (MediaBucket mediaBucket : mediaBuckets) {
                for (String volumePath : StorageVolumes.volumePaths) {
                    // The first volume whose path prefixes the bucket path supplies the label. The
                    // comparison is case-sensitive, and a bucket on no listed volume keeps a null
                    // pathShow.
                    if (mediaBucket.getPath().startsWith(volumePath)) {
                        String pathShow = mediaBucket.getPath().substring(volumePath.length());
                        mediaBucket.setPathShow("[" + StorageVolumes.mountLabels.get(volumePath) + "]" + pathShow);
                        break;
                    }
                }
            }
            publicBuckets.addAll(mediaBuckets);
            return publicBuckets;
        }

        @Override
        public final void onPostExecute(List<MediaBucket> result) {
            // Clearing the reference lets onStop, onStart and the media receiver know that no scan
            // is running.
            scanTask = null;
            buckets = result;
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    public class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // A null list means the kid was deleted and the page is leaving, so broadcasts are
            // ignored.
            if (buckets == null) {
                return;
            }
            // A finished media scan starts a new folder scan and assigns it to scanTask.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                scanTask = new MediaScanTask();
                scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
            } else {
                // Mount and eject cancel any running scan, empty the list and show the progress
                // view, then add or remove the volume at the broadcast's mount path. This branch
                // starts no new scan, so the list stays empty until a scan is started from one of
                // the other paths.
                if (preview.isShowing()) {
                    preview.hide();
                }
                if (scanTask != null) {
                    scanTask.cancel(true);
                    scanTask = null;
                }
                if (preview.isShowing()) {
                    preview.hide();
                }

                buckets.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    StorageVolumes.addVolume(intent.getData().getPath());
                } else {
                    StorageVolumes.removeVolume(intent.getData().getPath());
                }
            }
            Log.d(TAG, "action: " + intent.getAction());
        }
    }

    /**
     * Caches a row's child views. getView stores it as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public final class BucketViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView path;
        public CheckBox authCheckBox;
        public ImageView overflow;
    }
}
