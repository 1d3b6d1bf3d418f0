/*
 * Scans the device's videos into per-folder buckets, merges them with buckets already stored by
 * the data manager, and lists them so that each row's checkbox grants or revokes access for the
 * current kid. MediaScanTask does the scan off the main thread and hands its result to the buckets
 * field, which BucketAdapter reads. The media receiver, onStart/onStop and the kid-deleted event
 * cancel or restart that task. Checkbox changes only alter bucket objects in memory; onPause
 * writes them through the data manager. Back navigation first closes an open preview, otherwise
 * opens the folder-select page.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import app.callbacks.ComponentHelper;

import executors.AppExecutors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity;
import com.ralnoro.iwawahome2.ui.ParentMediaPreview;
import com.ralnoro.iwawahome2.ui.TitleBar;

import app.video.listener.BucketMenuListener;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoAddActivity extends HomeBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ParentMediaPreview.MediaDeletedListener, TitleBar.OnBackClickListener {

    /**
     * Null buckets and buckets with empty display names sort before every named bucket, so ""
     * against "Camera" gives -1; two named buckets are ordered by a default-locale Collator rather
     * than by raw character codes.
     */
    public static final Comparator BUCKET_NAME_COMPARATOR = new Comparator() {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Object o1, Object o2) {
            MediaBucket bucket1 = (MediaBucket) o1;
            MediaBucket bucket2 = (MediaBucket) o2;
            int result;
            // The left operand is checked first; if both names are empty the result is 0.
            if (bucket1 == null || TextUtils.isEmpty(bucket1.getBucketDisplayName())) {
                result = (bucket2 == null || TextUtils.isEmpty(bucket2.getBucketDisplayName())) ? 0 : -1;
            } else {
                if (bucket2 == null || TextUtils.isEmpty(bucket2.getBucketDisplayName())) {
                    result = 1;
                } else {
                    String name1 = bucket1.getBucketDisplayName();
                    String name2 = bucket2.getBucketDisplayName();
                    result = collator.compare(name1, name2);
                }
            }
            return result;
        }
    };

    /**
     * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
     * calls.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView path;
        public CheckBox authCheck;
        public ImageView overflow;
    }

    /**
     * Holds the running scan, or null; null while the progress view is still visible is the signal
     * onStart uses to start a fresh scan.
     */
    public MediaScanTask scanTask;

    public ListView listView;
    public ParentMediaPreview preview;

    /**
     * Reads the outer buckets field on every call, so replacing that list only needs
     * notifyDataSetChanged, not a new adapter.
     */
    public final class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int i) {
            // getView takes its bucket straight from buckets by position, so nothing here depends
            // on this return value.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater()
                        .inflate(R.layout.listview_parent_media_item, container, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.iv_icon);
                holder.name = view.findViewById(R.id.txt_name);
                holder.path = view.findViewById(R.id.txt_path);
                holder.authCheck = view.findViewById(R.id.chk_auth);
                // Listeners are attached once per inflated row; they find their bucket through the
                // tags set at each bind, so a recycled row acts on the bucket it currently shows.
                holder.authCheck.setOnCheckedChangeListener(VideoAddActivity.this);
                holder.overflow = view.findViewById(R.id.iv_overflow);
                holder.overflow.setOnClickListener(VideoAddActivity.this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MediaBucket bucket = buckets.get(position);
            int mediaCount = bucket.getMediaCount();
            // The count is appended to the name, so a folder "Camera" holding 12 videos shows as
            // "Camera(12)".
            String num = "(" + mediaCount + ")";
            holder.name.setText(bucket.getBucketDisplayName() + num);
            // pathShow is the volume-labelled path filled in by the scan; the raw folder path is
            // the fallback.
            if (bucket.getPathShow() != null) {
                holder.path.setText(bucket.getPathShow());
            } else {
                holder.path.setText(bucket.getPath());
            }

            // The tag must be set before setChecked below, because setChecked fires
            // onCheckedChanged, which writes the status into whichever bucket the checkbox is
            // tagged with.
            holder.authCheck.setTag(bucket);
            holder.overflow.setTag(bucket);

            // Default folder icon; it is swapped when the bucket path equals the images or videos
            // folder of the first volume.
            int iconResId = R.drawable.ic_morenwenjian;
            int[] iconRes = {R.drawable.ic_xiangce, R.drawable.ic_shipin};
            String keys[] = {AlbumPaths.IMAGES, AlbumPaths.VIDEOS};

            String status  = bucket.getAuthStatus(kid.getId());
            if (status != null
                    && status.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
                holder.authCheck.setChecked(true);
            } else {
                holder.authCheck.setChecked(false);
            }

            if (iconResId == R.drawable.ic_morenwenjian) {
                // The folder path gets a trailing separator and is compared case-insensitively, so
                // the bucket path must also end in a separator to match.
                for (int ii = 0; ii < keys.length; ii++) {
                    String defaultField = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), keys[ii])
                            .getAbsolutePath() + File.separator;
                    if (defaultField.equalsIgnoreCase(bucket.getPath())) {
                        iconResId = iconRes[ii];
                    }
                }
            }
            holder.icon.setImageResource(iconResId);
            return view;
        }
    }

    public View progressContainer;

    public ContentResolver contentResolver;

    public List<MediaBucket> buckets = new ArrayList<>();

    public BucketAdapter adapter;

    public Kid kid;

    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * A scanner-finished broadcast restarts the scan. A mount or eject cancels the scan, empties
     * the list, shows the progress view and updates StorageVolumes; the list is then refilled by a
     * later scanner-finished broadcast or by the next onStart, which sees no task and a visible
     * progress view.
     */
    public final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                if (scanTask != null) {
                    // cancel(true) makes the old task stop at its next isCancelled check, and a
                    // cancelled AsyncTask does not run onPostExecute, so it cannot overwrite
                    // buckets with stale results.
                    scanTask.cancel(true);
                }
                scanTask = new MediaScanTask();
                scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
            } else {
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

                //update StorageVolumes
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    // The filter only accepts the "file" scheme, so the intent data is a file URI
                    // whose path is the volume's mount path.
                    StorageVolumes.addVolume(intent.getData().getPath());
                } else {
                    StorageVolumes.removeVolume(intent.getData().getPath());
                }
            }

            Log.d("VideoAddActivity", "action: " + intent.getAction());
        }
    };

    /**
     * Returns false on both paths; the return value carries no distinction between closing the
     * preview and leaving the page.
     */
    @Override
    public boolean onBackClick() {
        if (preview.isShowing()) {
            preview.hide();
            return false;
        }
        launchPageAndFinish("video_player_folder_select");
        return false;
    }

    public final class MediaScanTask extends AsyncTask<Void, Void, List<MediaBucket>> {

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the list is empty and the spinner
            // shown before any background work starts.
            buckets.clear();
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public List<MediaBucket> doInBackground(Void... voids) {
            // Both maps are keyed by the lowercased folder path, so folders that differ only in
            // case merge into one bucket. bucketMap collects folders found in this scan,
            // existBucketMap the stored buckets not yet matched by a video.
            Map<String, MediaBucket> bucketMap = new HashMap<>();
            Map<String, MediaBucket> existBucketMap = new HashMap<>();
            List<MediaBucket> temp = getDataManager().getMediaBuckets();
            if (temp != null) {
                for (MediaBucket bucket : temp) {
                    String path = bucket.getPath().toLowerCase();
                    existBucketMap.put(path, bucket);
                }
            }
            // Each cursor row is one video; the parent folder of its DATA path decides which
            // bucket it counts toward.
            Cursor cursor = FileUtils.buildQuery(1, Video.PROJECTION).query(contentResolver);
            if (cursor != null && cursor.getCount() > 0) {
                int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketIdIdx = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameIdx = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                cursor.moveToFirst();
                String bucketPath;
                String bucketId;
                String bucketName;
                String lowerPath;
                do {
                    if (isCancelled()) {
                        cursor.close();
                        return null;
                    }
                    bucketPath = cursor.getString(dataIdx);
                    bucketPath = FileUtils.getParentPath(bucketPath);
                    lowerPath = bucketPath.toLowerCase();
                    // A folder already seen gains one to its count; a stored bucket seen for the
                    // first time is reused with its count reset to 1 and moved to bucketMap;
                    // otherwise a new bucket starts at 1. Three videos in a stored folder thus
                    // give the stored object a count of 1, 2, then 3.
                    if (bucketMap.containsKey(lowerPath)) {
                        MediaBucket bucket = bucketMap.get(lowerPath);
                        bucket.incMediaCount();
                        bucket.setMediaType(4);
                    } else if (existBucketMap.containsKey(lowerPath)) {
                        MediaBucket bucket = existBucketMap.get(lowerPath);
                        bucket.setMediaCount(1);
                        bucket.setMediaType(4);
                        bucketMap.put(lowerPath, bucket);
                        System.out.println("0owerPath:" + lowerPath);
                        existBucketMap.remove(lowerPath);
                    } else {
                        bucketId = cursor.getString(bucketIdIdx);
                        bucketName = cursor.getString(bucketNameIdx);
                        MediaBucket bucket = new MediaBucket(null, bucketId,
                                bucketName, bucketName, bucketPath,
                                MediaPathType.NORMAL.toString(), 1);
                        bucket.setMediaType(4);
                        bucketMap.put(lowerPath, bucket);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Removes every scanned bucket whose path contains the private or hidden folder, with
            // trailing separator, of any known volume.
            String keys[] = {AlbumPaths.PRIVATE, AlbumPaths.HIDDEN};

            // drop buckets lying inside the excluded folders of any volume
            Iterator iterator = bucketMap.keySet().iterator();
            while (iterator.hasNext()) {
                String lowerPath = (String) iterator.next();
                boolean founded = false;
                for (int ii = 0; ii < keys.length; ii++) {
                    String key = keys[ii];

                    // After a removal the remaining key is skipped, because a second
                    // iterator.remove for the same entry would throw IllegalStateException.
                    if (founded) {
                        break;
                    }

                    for (int i = 0; i < StorageVolumes.volumePaths.size(); i++) {
                        String defaultField = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(i), key)
                                .getAbsolutePath() + File.separator;
                        if (lowerPath.contains(defaultField.toLowerCase())) {
                            System.out.println("key:" + lowerPath);
                            iterator.remove();
                            founded = true;
                            break;
                        }
                    }
                }
            }

            // Collects the two fixed entries, public album then public video, each merging that
            // folder across all volumes; they head the returned list.
            List<MediaBucket> absoluteBuckets = new ArrayList<>();

            int[] nameRes = {R.string.public_album, R.string.public_video};
            String[] keysPathType = {AlbumPaths.IMAGES, AlbumPaths.VIDEOS};
            for (int ii = 0; ii < nameRes.length; ++ii) {
                if (isCancelled()) {
                    return null;
                }
                String ph = "";
                String show = "";
                String subPath = null;
                MediaBucket bucket = null;
                for (int i = 0; i < StorageVolumes.volumePaths.size(); i++) {
                    if (isCancelled()) {
                        return null;
                    }
                    ph = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(i), keysPathType[ii])
                            .getAbsolutePath() + File.separator;
                    int count = FileUtils.countMedia(contentResolver, 1, ph);
                    String lowerPath = ph.toLowerCase();
                    // The first volume supplies the bucket object, taken from this scan, from
                    // storage or newly created, and it gets the display name from resources. Each
                    // further volume only adds its count and drops scanned buckets under its copy
                    // of the folder.
                    if (i == 0) {
                        String name = getString(nameRes[ii]);
                        if (bucketMap.containsKey(lowerPath)) {
                            bucket = bucketMap.get(lowerPath);
                            bucket.setBucketDisplayName(name);
                            bucket.setPathType(MediaPathType.RECURSION.toString());
                            System.out.println("lowerPath:" + lowerPath);
                            bucketMap.remove(lowerPath);
                        } else if (existBucketMap.containsKey(lowerPath)) {
                            bucket = existBucketMap.get(lowerPath);
                            bucket.setBucketDisplayName(name);
                            bucket.setPathType(MediaPathType.RECURSION.toString());
                            System.out.println("2lowerPath:" + lowerPath);
                            existBucketMap.remove(lowerPath);
                        } else {
                            String id = String.valueOf(FileUtils.getBucketId(ph));
                            bucket = new MediaBucket(null, id,
                                    name, keysPathType[ii], ph, MediaPathType.RECURSION.toString(), 0);
                        }
                        // The scanned per-folder count is replaced by the count FileUtils reports
                        // for this folder path.
                        bucket.setMediaCount(count);
                        bucket.setMediaType(12);
                        // Builds the label list, so volumes labelled A and B give "[A&B]" followed
                        // by the folder path relative to the first volume; a volume /mnt/a with
                        // folder /mnt/a/P/ gives "[A&B]/P/".
                        show = "[" + StorageVolumes.mountLabels.get(StorageVolumes.volumePaths.get(i));
                        subPath = ph.substring(StorageVolumes.volumePaths.get(i).length());
                    } else {
                        // Relies on the first volume having set bucket; at least one volume must
                        // be known, otherwise bucket is still null when setPathShow is called.
                        bucket.addMediaCount(count);

                        // Iterates over a copy of the keys because entries are removed from the
                        // map inside the loop; contains matches the folder anywhere in the key,
                        // not only as a prefix.
                        List<String> tpl = new ArrayList<>(bucketMap.keySet());
                        for (String p : tpl) {
                            if (p.contains(lowerPath)) {
                                System.out.println("p:" + p);
                                bucketMap.remove(p);
                            }
                        }
                        show += "&";
                        show = show + StorageVolumes.mountLabels.get(StorageVolumes.volumePaths.get(i));
                    }
                }
                bucket.setPathShow(show + "]" + subPath);
                absoluteBuckets.add(bucket);
            }

            // Drops any remaining scanned bucket whose path contains either fixed folder's path,
            // so its subfolders are not listed again beside the fixed entry.
            for (MediaBucket bucket : absoluteBuckets) {
                String path = bucket.getPath().toLowerCase();
                List<String> tpl = new ArrayList<>(bucketMap.keySet());
                for (String p : tpl) {
                    if (isCancelled()) {
                        return null;
                    }
                    if (p.contains(path)) {
                        bucketMap.remove(p);
                    }
                }
            }

            // The rest are sorted by display name and labelled with the first volume whose path is
            // a prefix; this prefix test is case-sensitive, unlike the map keys.
            List<MediaBucket> list = new ArrayList<>(bucketMap.values());
            Collections.sort(list, BUCKET_NAME_COMPARATOR);
            for (MediaBucket bucket : list) {
                for (String v : (List<String>) StorageVolumes.volumePaths) {
                    if (bucket.getPath().startsWith(v)) {
                        String show = bucket.getPath().substring(v.length());
                        show = "[" + StorageVolumes.mountLabels.get(v)
                                + "]" + show;
                        bucket.setPathShow(show);
                        break;
                    }
                }
            }

            // The result is the two fixed buckets followed by the sorted scanned folders.
            absoluteBuckets.addAll(list);
            return absoluteBuckets;
        }

        @Override
        public void onPostExecute(List<MediaBucket> list) {
            // Clearing scanTask first lets onStart and the receiver know no scan is running;
            // buckets is replaced by the new list instance.
            scanTask = null;
            buckets = list;
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");
        if (preview.isShowing()) {
            preview.hide();
        } else {
            launchPageAndFinish("video_player_folder_select");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_add);
        kid = getCurrentKid();
        adapter = new BucketAdapter();
        contentResolver = getContentResolver();
        // Volumes must be discovered before the scan starts, since both the scan and getView read
        // StorageVolumes.volumePaths and getView uses index 0.
        StorageVolumes.discoverVolumes(this);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(14);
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
        intentFilter.addDataScheme("file");
        // On API 34 and above registration goes through ComponentHelper, below it the activity
        // registers directly; either way onDestroy unregisters the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ComponentHelper.registerVideoAddReceiver(this, mediaReceiver, intentFilter);
        } else {
            this.registerReceiver(mediaReceiver, intentFilter);
        }

        // Starting the scan here leaves scanTask non-null, so the onStart that follows does not
        // start a second one.
        scanTask = new MediaScanTask();
        scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
    }

    /**
     * Delivered on the main thread. Only a deletion of the current kid acts: the scan is cancelled
     * and the list cleared so no row reads the now-null kid, then the parent home page opens in a
     * new task and this page hands over to folder select.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        if (kid != null && kid.getId().equals(event.kid.getId())) {
            kid = null;
            if (scanTask != null) {
                scanTask.cancel(true);
                scanTask = null;
            }
            buckets.clear();
            adapter.notifyDataSetChanged();
            openPageInNewTask("parent_homepage");
            launchPageAndFinish("video_player_folder_select");
        }
    }

    @Override
    public void onClick(final View view) {
        // Posting defers building the popup until the current click dispatch has finished.
        view.post(new Runnable() {
            @Override
            public void run() {
                MediaBucket bucket = (MediaBucket) view.getTag();

                PopupMenu popup = new PopupMenu(VideoAddActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.parent_media_popup, popup.getMenu());

                // disable the first menu item for an empty folder
                if (bucket.getMediaCount() == 0) {
                    popup.getMenu().getItem(0).setEnabled(false);
                }
                popup.setOnMenuItemClickListener(new BucketMenuListener(VideoAddActivity.this, popup, bucket));
                popup.show();
            }
        });

    }

    /**
     * Acts only once a bucket's count reaches 0. Scanned folders have media type 4 and fixed
     * public folders 12, so 4 & 8 = 0 removes an emptied scanned folder (deleting its stored rows
     * if it has a stored id, i.e. not null and not "-1"), while 12 & 8 = 8 keeps the fixed entry
     * in the list.
     */
    @Override
    public void onMediaDeleted(MediaBucket bucket) {
        System.out.println("onMediaDeleted:" + bucket.getMediaCount());
        if (bucket.getMediaCount() == 0) {
            preview.hide();
            System.out.println("bucket.getId():" + bucket.getId());
            int flag = bucket.getMediaType() & 8;
            if (flag == 0) {
                if (bucket.getId() != null && !bucket.getId().equals("-1")) {
                    getDataManager().deleteKidMediaByMedia(bucket.getId());
                    getDataManager().deleteMedia(bucket.getId());
                }
                buckets.remove(bucket);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        MediaBucket bucket = (MediaBucket) compoundButton.getTag();
        if (bucket != null) {
            String status = b ? AccessStatus.ENABLE.toString() : AccessStatus.DISABLE
                    .toString();
            bucket.addOrAlterAuthStatus(kid.getId(), status);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // orientation starts undefined, so the first configuration change always rebuilds. A new
        // adapter re-inflates every row for the new layout, and the first visible row and its
        // offset, adjusted by the list's top padding, keep the scroll position.
        if (orientation != newConfig.orientation) {
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            top -= getResources().getDimensionPixelSize(R.dimen.listview_top_padding);
            adapter = new BucketAdapter();
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);
            preview.invalidate();
            orientation = newConfig.orientation;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // buckets is swapped for each scan's result, so this guard skips persisting when no list
        // is present.
        if (buckets == null) {
            return;
        }
        for (MediaBucket bucket : buckets) {
            // A bucket without a stored id (null or "-1") is inserted only when some kid is
            // authorized, and the returned id is kept so the next pause updates it; stored buckets
            // are updated every time.
            if (bucket.getId() == null || bucket.getId().equals("-1")) {
                if (bucket.getAuthKids().size() > 0) {
                    bucket.setId(getDataManager().insertMedia(bucket));
                }
            } else {
                getDataManager().updateMedia(bucket);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Restarts a scan cancelled by onStop or by a mount change, identified by no running task
        // while the progress view is still showing.
        if (scanTask == null && progressContainer.getVisibility() == View.VISIBLE) {
            scanTask = new MediaScanTask();
            scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Stopping cancels the scan; onStart restarts it on return while the list is still
        // waiting for results.
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
    }
}
