/*
 * Lists the folders that hold audio files as buckets, each with a checkbox that grants or revokes
 * the current kid's access, and saves those choices when the screen pauses. A MediaScanTask
 * queries the media store on a shared executor and merges the rows with buckets the data manager
 * has stored. It drops excluded folders, folds the public music folder of every volume into one
 * leading bucket, and hands the sorted list to BucketAdapter. The shared buckets list is replaced
 * by each scan and set to null when the kid is deleted. Scans start in onCreate, again after a
 * stop that interrupted one, and when the media scanner finishes; a mount or eject empties the
 * list.
 */
package com.ralnoro.iwawahome2.apps.music;

import app.callbacks.ComponentHelper;
import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import executors.AppExecutors;

import popup.BucketMenuClickListener;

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
import com.ralnoro.iwawahome2.media.Song;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity;
import com.ralnoro.iwawahome2.ui.ParentMediaPreview;
import com.ralnoro.iwawahome2.ui.TitleBar;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class MusicAddActivity extends HomeBaseActivity implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener, ParentMediaPreview.MediaDeletedListener,
    TitleBar.OnBackClickListener {

  /**
   * Rows shown by the adapter, replaced by each finished scan; null once the current kid is
   * deleted, which onPause, onStart, the adapter and the receiver check before use.
   */
  public List<MediaBucket> buckets = new ArrayList<MediaBucket>();
  public MusicAddActivity.BucketAdapter adapter;
  public ListView listView;
  public View progressView;
  /**
   * The scan in flight, or null; onPostExecute clears it, so a non-null value in onStop means a
   * scan was cut short.
   */
  public MediaScanTask scanTask;
  /**
   * Set when onStop cancels a running scan, because a cancelled task never reaches onPostExecute
   * and would leave the list empty with the progress view showing.
   */
  private boolean rescanOnStart;
  public ContentResolver resolver;
  public ParentMediaPreview mediaPreview;

  /**
   * Sorts by display name with the default locale's collator, putting null buckets or empty names
   * first.
   */
  public static final Comparator<MediaBucket> BUCKET_NAME_COMPARATOR = new BucketNameComparator();

  public Kid kid;

  /**
   * Last orientation handled by onConfigurationChanged; starting undefined means the first
   * configuration change with a real orientation rebuilds the list.
   */
  public int orientation = Configuration.ORIENTATION_UNDEFINED;

  /**
   * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
   */
  public final BroadcastReceiver mediaReceiver = new MediaScanReceiver();

  /**
   * Child views of one list row, kept as the row's tag so recycled rows skip findViewById.
   */
  public static final class ViewHolder {
    public TextView nameView;
    public TextView pathView;
    public CheckBox authCheckBox;
    public ImageView overflowView;
    public ImageView iconView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery_add);
    kid = getCurrentKid();
    adapter = new BucketAdapter();
    resolver = getContentResolver();
    // Volumes are discovered before the scan starts because doInBackground and getView read
    // StorageVolumes.volumePaths and getView indexes entry 0.
    StorageVolumes.discoverVolumes(MusicAddActivity.this);

    titleBar = findViewById(R.id.title_bar);
    titleBar.setMode(14);
    titleBar.setTitle1Text(kid.getName());
    titleBar.setOnBackClickListener(this);

    listView = findViewById(R.id.lst_media);
    listView.setAdapter(adapter);

    mediaPreview = findViewById(R.id.preview);
    mediaPreview.setOnMediaDeletedListener(this);

    progressView = findViewById(R.id.progressContainer);

    initAdView();

    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction(android.content.Intent.ACTION_MEDIA_MOUNTED);
    iFilter.addAction(android.content.Intent.ACTION_MEDIA_EJECT);
    iFilter.addAction(android.content.Intent.ACTION_MEDIA_SCANNER_FINISHED);
    // Media broadcasts carry a file URI, and a filter without a data scheme would not match
    // intents that have data.
    iFilter.addDataScheme("file");
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
      ComponentHelper.registerMusicAddReceiver(this, mediaReceiver, iFilter);
    } else {
      registerReceiver(mediaReceiver, iFilter);
    }
    scanTask = new MediaScanTask();
    // Runs on the app's shared executor rather than AsyncTask's default serial one.
    scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
  }

  /**
   * Buckets without a stored id (null or "-1") are inserted only when at least one kid is
   * authorised, and the returned id is kept so the next pause updates instead of inserting again;
   * stored buckets are updated whatever their state.
   */
  @Override
  public final void onPause() {
    super.onPause();
    if (buckets != null) {
      for (MediaBucket bucket : buckets) {
        if (bucket.getId() == null || bucket.getId().equals("-1")) {
          if (bucket.getAuthKids().size() > 0) {
            bucket.setId(getDataManager().insertMedia(bucket));
          }
        } else {
          getDataManager().updateMedia(bucket);
        }
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
    // Restarts only a scan that onStop interrupted, and not after the kid was deleted (buckets
    // null).
    if (rescanOnStart) {
      rescanOnStart = false;
      if (buckets != null) {
        scanTask = new MediaScanTask();
        scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
      }
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
    // Cancelling here suppresses onPostExecute, so the flag makes onStart run a fresh scan.
    if (scanTask != null) {
      scanTask.cancel(true);
      scanTask = null;
      rescanOnStart = true;
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mediaReceiver);
  }

  /**
   * Delivered on the main thread; nulling kid and buckets makes the receiver, onStart and onPause
   * skip their work before the page is left.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(KidDeletedEvent event) {
    if (kid.getId().equals(event.kid.getId())) {
      kid = null;
      buckets = null;
      if (scanTask != null) {
        scanTask.cancel(true);
        scanTask = null;
      }
      launchPageAndFinish("music_folder_select");
    }
  }

  @Override
  public final void onBackPressed() {
    System.out.println("onBackPressed");
    if (mediaPreview.isShowing()) {
      mediaPreview.hide();
    } else {
      launchPageAndFinish("music_folder_select");
    }
  }

  /**
   * Same behaviour as the hardware back key: an open preview is closed first, otherwise the folder
   * select page replaces this one.
   */
  @Override
  public final boolean onBackClick() {
    if (mediaPreview.isShowing()) {
      mediaPreview.hide();
    } else {
      launchPageAndFinish("music_folder_select");
    }
    return false;
  }

  /**
   * The checkbox's tag is the row's bucket, set in getView; the status is stored per kid id and
   * written to the data manager in onPause.
   */
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    MediaBucket bucket = (MediaBucket) buttonView.getTag();
    if (bucket != null) {
      String status = isChecked ? AccessStatus.ENABLE.toString()
          : AccessStatus.DISABLE.toString();
      bucket.addOrAlterAuthStatus(kid.getId(), status);
    }
  }

  @Override
  public void onClick(View view) {
    // The popup is built on a later pass of the view's message queue, using the bucket tagged on
    // the overflow icon.
    view.post(new Runnable() {

      @Override
      public void run() {
        MediaBucket bucket = (MediaBucket) view.getTag();
        PopupMenu menu = new PopupMenu(MusicAddActivity.this, view);
        menu.getMenuInflater().inflate(R.menu.parent_media_popup, menu.getMenu());
        // A bucket with no media gets the menu's first item disabled.
        if (bucket.getMediaCount() == 0) {
          menu.getMenu().getItem(0).setEnabled(false);
        }
        menu.setOnMenuItemClickListener(new BucketMenuClickListener(MusicAddActivity.this, menu, bucket));
        menu.show();
      }
    });
  }

  /**
   * When a bucket becomes empty the preview closes; buckets whose media type lacks bit 8 are
   * dropped from the list and, if stored, have their kid links and record deleted. The combined
   * public bucket has type 9 (8 | 1), so it stays even at zero. The adapter is refreshed in every
   * case to show the new count.
   */
  @Override
  public final void onMediaDeleted(MediaBucket bucket) {
    System.out.println("onMediaDeleted:" + bucket.getMediaCount());
    if (bucket.getMediaCount() == 0) {
      mediaPreview.hide();
      System.out.println("bucket.getId():" + bucket.getId());
      if ((bucket.getMediaType() & 8) == 0) {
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
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only an orientation change rebuilds the list. The first visible position and its offset,
    // less the list's top padding, are saved; a new adapter inflates rows again, then scrolling is
    // restored. Example: row 5 at top 40 px with 10 px padding is restored with
    // setSelectionFromTop(5, 30).
    if (orientation != newConfig.orientation) {
      int start = listView.getFirstVisiblePosition();
      View child = listView.getChildAt(0);
      int top = child == null ? 0 : child.getTop();
      top -= getResources().getDimensionPixelSize(R.dimen.listview_top_padding);
      adapter = new BucketAdapter();
      listView.setAdapter(adapter);
      listView.setSelectionFromTop(start, top);
      mediaPreview.invalidate();
      orientation = newConfig.orientation;
    }
  }

  /**
   * Reads the activity's buckets field directly, so a notifyDataSetChanged after each replacement
   * is enough; getCount gives 0 while it is null.
   */
  public final class BucketAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
      return buckets == null ? 0 : buckets.size();
    }

    @Override
    public final Object getItem(int position) {
      // Rows read their bucket from the list by position, not from getItem.
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    /**
     * Listeners are attached once when a row is inflated; each bind only updates texts, tags and
     * checked state.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      View view;
      ViewHolder holder;
      if (convertView != null) {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      } else {
        view = getLayoutInflater().inflate(R.layout.listview_parent_media_item,
            parent, false);
        holder = new ViewHolder();
        holder.iconView = view.findViewById(R.id.iv_icon);
        holder.nameView = view.findViewById(R.id.txt_name);
        holder.pathView = view.findViewById(R.id.txt_path);
        holder.authCheckBox = view.findViewById(R.id.chk_auth);
        holder.authCheckBox.setOnCheckedChangeListener(MusicAddActivity.this);
        holder.overflowView = view.findViewById(R.id.iv_overflow);
        holder.overflowView.setOnClickListener(MusicAddActivity.this);

        view.setTag(holder);
      }
      MediaBucket bucket = buckets.get(position);
      // The count is appended to the name, for example "Rock" with 12 songs shows "Rock(12)".
      String countString = "(" + bucket.getMediaCount() + ")";
      holder.nameView.setText(bucket.getBucketDisplayName() + countString);
      // pathShow is the "[label]rest" form set during the scan; without it the raw folder path is
      // shown.
      if (bucket.getPathShow() != null) {
        holder.pathView.setText(bucket.getPathShow());
      } else {
        holder.pathView.setText(bucket.getPath());
      }
      // The tag is set before setChecked below, so any change event that setChecked raises on a
      // recycled row writes to this bucket and not to the one the row showed before.
      holder.authCheckBox.setTag(bucket);
      holder.overflowView.setTag(bucket);

      int defResid = R.drawable.ic_morenwenjian;
      // A missing status counts as disabled; the comparison ignores case.
      String authStatus = bucket.getAuthStatus(kid.getId());
      if (authStatus != null
          && authStatus.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
        holder.authCheckBox.setChecked(true);
      } else {
        holder.authCheckBox.setChecked(false);
      }
      // the public music folder of the first volume gets the music icon
      if (defResid == R.drawable.ic_morenwenjian
          && (AlbumPaths.getFolder(StorageVolumes.volumePaths.get(0), AlbumPaths.AUDIOS).getAbsolutePath() + File.separator).equalsIgnoreCase(bucket.getPath())) {
        defResid = R.drawable.ic_yinyue;
      }
      holder.iconView.setImageResource(defResid);
      return view;
    }

  }

  private static final class BucketNameComparator implements
      Comparator<MediaBucket> {

    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(MediaBucket lhs, MediaBucket rhs) {
      // A null bucket is treated like one with an empty name. Example: "" against "Rock" gives -1,
      // so unnamed buckets sort before named ones.
      boolean lhsEmpty = lhs == null || TextUtils.isEmpty(lhs.getBucketDisplayName());
      boolean rhsEmpty = rhs == null || TextUtils.isEmpty(rhs.getBucketDisplayName());
      if (lhsEmpty && rhsEmpty) {
        return 0;
      } else if (lhsEmpty) {
        return -1;
      } else if (rhs == null || TextUtils.isEmpty(rhs.getBucketDisplayName())) {
        return 1;
      } else {
        return collator.compare(lhs.getBucketDisplayName(),
            rhs.getBucketDisplayName());
      }
    }

  }

  /**
   * onPreExecute on the UI thread empties the list and shows progress, doInBackground builds the
   * new list off the UI thread, and onPostExecute publishes it.
   */
  public final class MediaScanTask extends
      AsyncTask<Void, Void, List<MediaBucket>> {

    @Override
    public final void onPreExecute() {
      buckets.clear();
      adapter.notifyDataSetChanged();
      listView.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public final List<MediaBucket> doInBackground(Void... params) {
      // Both maps are keyed by lowercased folder path so the same folder matches regardless of
      // case; stored buckets are reused to keep their ids and kid permissions across scans.
      final Map<String, MediaBucket> mediaBuckets = new HashMap<String, MediaBucket>();
      final Map<String, MediaBucket> cachedBuckets = new HashMap<String, MediaBucket>();
      List<MediaBucket> cachedBucketList = getDataManager().getMediaBuckets();
      if (cachedBucketList != null) {
        for (MediaBucket cachedBucket : cachedBucketList) {
          String key = cachedBucket.getPath();
          cachedBuckets.put(key.toLowerCase(), cachedBucket);
        }
      }

      // one bucket per folder that holds music
      Cursor cursor = FileUtils.buildQuery(0, Song.PROJECTION).query(resolver);
      // A null or empty cursor leaves mediaBuckets empty, and only stored or newly built public
      // buckets can follow.
      if (cursor != null && cursor.getCount() > 0) {
        int colPath = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

        cursor.moveToFirst();
        do {
          // Checked once per row so a cancel stops the loop promptly; the cursor is closed before
          // leaving.
          if (isCancelled()) {
            cursor.close();
            return null;
          }
          String filePath = cursor.getString(colPath);
          String path = FileUtils.getParentPath(filePath);
          String key = path.toLowerCase();
          // A folder already seen in this scan just counts one more song.
          if (mediaBuckets.containsKey(key)) {
            MediaBucket bucket = mediaBuckets.get(key);
            bucket.incMediaCount();
            bucket.setMediaType(1);
          } else if (cachedBuckets.containsKey(key)) {
            MediaBucket bucket = cachedBuckets.get(key);
            bucket.setMediaCount(1);
            bucket.setMediaType(1);

            mediaBuckets.put(key, bucket);
            cachedBuckets.remove(key);
          } else {
            // A folder known neither to this scan nor to storage gets a bucket id derived from its
            // path and its folder name as display name.
            String id = String.valueOf(FileUtils.getBucketId(path));
            String shortPath = FileUtils.getFolderName(filePath);
            MediaBucket bucket = new MediaBucket(null, id,
                shortPath, shortPath,
                path, MediaPathType.NORMAL.toString(),1);
            bucket.setMediaType(1);
            mediaBuckets.put(key, bucket);
          }
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      // drop folders that lie under the excluded folders of any volume
      List<String> deleteKeys = new ArrayList<String>();
      String[] blackPaths = {AlbumPaths.BLOCKED_FOLDER, AlbumPaths.IGNORED_FOLDER};
      // A folder is dropped when its lowercased path contains the blocked or ignored folder of any
      // volume; the trailing separator keeps a sibling sharing the prefix from matching. isTarget
      // stops the search after the first match so each key is listed once.
      for (String key : mediaBuckets.keySet()) {
        boolean isTarget = false;
        for (String blackpath : blackPaths) {
          if (isTarget) {
            break;
          }
          for (int j = 0; j < StorageVolumes.volumePaths.size(); j++) {
            String targetPath = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(j), blackpath).getAbsolutePath()
                + File.separator;
            if (key.contains(targetPath.toLowerCase())) {
              System.out.println("key:" + key);
              deleteKeys.add(key);
              isTarget = true;
              break;
            }
          }
        }
      }
      // Keys are removed after the keySet loop, since removing during it would throw
      // ConcurrentModificationException.
      for (String key : deleteKeys) {
        mediaBuckets.remove(key);
      }
      List<MediaBucket> showBuckets = new ArrayList<MediaBucket>();

      String publicfolder = AlbumPaths.AUDIOS;
      int public_music_id = R.string.public_music;

      // combine the public music folder of all volumes into one bucket
      MediaBucket allfolderBucket = null;
      String publicSubPath = null;
      String publicPathShow = null;

      // A cancelled task returns null here; AsyncTask then skips onPostExecute.
      if (!isCancelled()) {
        System.out.println("StorageOptions.pathList.size():"
            + StorageVolumes.volumePaths.size());

        for (int i = 0; i < StorageVolumes.volumePaths.size(); i++) {
          if (isCancelled()) {
            return null;
          }
          String albumRoot = AlbumPaths.getFolder(StorageVolumes.volumePaths.get(i), publicfolder).getAbsolutePath()
              + File.separator;
          String bucketName = albumRoot;
          int mediaCount = FileUtils.countMedia(resolver, 0, albumRoot);

          String mapKey = bucketName.toLowerCase();
          // Volume 0 supplies the combined bucket: the scanned bucket for its public folder, else
          // a stored one, else a new one. It is renamed to the public music title, marked
          // RECURSION, given the count from FileUtils.countMedia and type 9.
          if (i == 0) {
            String musicTitle = getString(public_music_id);
            if (mediaBuckets.containsKey(mapKey)) {
              allfolderBucket = mediaBuckets.get(mapKey);
              allfolderBucket.setBucketDisplayName(musicTitle);
              allfolderBucket.setPathType(MediaPathType.RECURSION.toString());
              mediaBuckets.remove(mapKey);
            } else if (cachedBuckets.containsKey(mapKey)) {
              allfolderBucket = cachedBuckets.get(mapKey);
              allfolderBucket.setBucketDisplayName(musicTitle);
              allfolderBucket.setPathType(MediaPathType.RECURSION.toString());
              cachedBuckets.remove(mapKey);
            } else {
              allfolderBucket = new MediaBucket(null, String.valueOf(FileUtils
                  .getBucketId(bucketName)), musicTitle, publicfolder,
                  albumRoot, MediaPathType.RECURSION.toString(), 0);
            }
            allfolderBucket.setMediaCount(mediaCount);
            allfolderBucket.setMediaType(9);

            publicPathShow = "[" + StorageVolumes.mountLabels.get(StorageVolumes.volumePaths.get(i));
            publicSubPath = albumRoot.substring(StorageVolumes.volumePaths.get(i).length());
          } else {
            // Later volumes add their public folder's count to the combined bucket, and every
            // scanned folder whose key contains that folder's path is removed so it is not listed
            // twice.
            allfolderBucket.addMediaCount(mediaCount);
            List<String> userKeys = new ArrayList<String>(mediaBuckets.keySet());
            for (String Key : userKeys) {
              if (Key.contains(mapKey)) {
                mediaBuckets.remove(Key);
              }
            }
            publicPathShow += "&" + StorageVolumes.mountLabels
                    .get(StorageVolumes.volumePaths.get(i));
          }
        }
        allfolderBucket.setPathShow(publicPathShow + "]" + publicSubPath);

        showBuckets.add(allfolderBucket);
        // showBuckets holds only the combined bucket here, so this removes scanned folders lying
        // under its path, which covers the subfolders of volume 0's public folder.
        for (MediaBucket showBucket : showBuckets) {
          String showPath = showBucket.getPath().toLowerCase();
          List<String> userKeys = new ArrayList<String>(mediaBuckets.keySet());
          for (String Key : userKeys) {
            if (isCancelled()) {
              return null;
            }
            if (Key.contains(showPath)) {
              mediaBuckets.remove(Key);
            }
          }
        }
        // The remaining folders are sorted by name and labelled with the mount label of the first
        // volume path that prefixes them; this prefix test is case-sensitive, unlike the map keys.
        List<MediaBucket> originBuckets = new ArrayList<MediaBucket>(
            mediaBuckets.values());
        Collections.sort(originBuckets, BUCKET_NAME_COMPARATOR);

        for (MediaBucket originBucket : originBuckets) {
          for (String pathname : StorageVolumes.volumePaths) {
            if (originBucket.getPath().startsWith(pathname)) {
              String bucketPathShow = originBucket.getPath().substring(
                  pathname.length());
              originBucket.setPathShow("["
                  + StorageVolumes.mountLabels.get(pathname) + "]"
                  + bucketPathShow);
              break;
            }
          }
        }
        // The combined public bucket stays first, ahead of the sorted folders.
        showBuckets.addAll(originBuckets);
        return showBuckets;
      }
      return null;
    }

    @Override
    public final void onPostExecute(List<MediaBucket> result) {
      // Clearing scanTask means a later onStop does not request a rescan.
      scanTask = null;
      buckets = result;
      adapter.notifyDataSetChanged();
      listView.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.GONE);

    }
  }

  private final class MediaScanReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // After the kid was deleted broadcasts are ignored.
      if (buckets == null) {
        return;
      }
      // A finished media scan cancels any scan in flight and starts a new one, whose onPreExecute
      // empties the list first.
      if (action.equals(android.content.Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
        if (scanTask != null) {
          scanTask.cancel(true);
        }
        scanTask = new MediaScanTask();
        scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
      } else {
        // On mount or eject the preview is closed, any scan is cancelled and the list is emptied
        // with the progress view showing; no scan starts here, so the list stays empty until
        // another scan runs.
        if (mediaPreview.isShowing()) {
          mediaPreview.hide();
        }
        if (scanTask != null) {
          scanTask.cancel(true);
          scanTask = null;
        }
        if (mediaPreview.isShowing()) {
          mediaPreview.hide();
        }
        buckets.clear();
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if (action.equals(android.content.Intent.ACTION_MEDIA_MOUNTED)) {
          // The broadcast's file URI path is used as the volume path to add or remove.
          StorageVolumes.addVolume(intent.getData().getPath());
        } else {
          StorageVolumes.removeVolume(intent.getData().getPath());
        }
      }
      Log.d("MusicAddActivity", "action: " + intent.getAction());
    }

  }
}
