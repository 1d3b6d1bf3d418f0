/*
 * Lists the image folders found through the media store so a parent can enable or disable each one
 * for the current kid, and saves those choices when the screen pauses. onCreate finds the storage
 * volumes, registers a receiver for mount, eject and scanner-finished broadcasts, and starts a
 * MediaScanTask on the shared executor. The task merges stored buckets from the data manager with
 * cursor rows grouped by parent folder. It drops private and hidden folders, folds the two public
 * album folders of every volume into one bucket each, and hands the list to the adapter. The
 * scanTask field holds the running scan: it is cancelled on stop, mount or eject, and kid
 * deletion, and restarted on start only if a stop cancelled it. Check boxes write auth status into
 * the bucket objects, which onPause then updates or inserts through the data manager.
 */
package com.ralnoro.iwawahome2.apps.gallery;

import app.callbacks.BucketMenuClickListener;
import app.callbacks.ComponentHelper;

import executors.AppExecutors;


import app.config.xml.AlbumPaths;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import com.ralnoro.iwawahome2.media.Image;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class GalleryAddActivity extends HomeBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		ParentMediaPreview.MediaDeletedListener,
		TitleBar.OnBackClickListener {
	private final static String TAG = "GalleryAddActivity";
	public Kid kid;
	public List<MediaBucket> buckets = new ArrayList<MediaBucket>();
	public MediaBucketAdapter adapter;
	public ContentResolver cr;
	public ListView listView;
	public ParentMediaPreview previewView;
	public MediaScanTask scanTask;
	/**
	 * Set only when onStop actually cancels a running scan, so onStart rescans after an
	 * interrupted scan but not on every return to the screen.
	 */
	private boolean scanCancelledOnStop = false;
	public View progressContainer;

	/**
	 * Starts at 0, so the first configuration change that reports any real orientation rebuilds
	 * the adapter once and records it.
	 */
	public int orientation = 0;

	/**
	 * Orders buckets by display name using the default-locale collator; a null bucket or an empty
	 * name sorts ahead of a named one, and two such buckets compare equal.
	 */
	public static final Comparator<MediaBucket> nameComparator = new Comparator<MediaBucket>() {
		final Collator collator = Collator.getInstance();

		public int compare(MediaBucket left, MediaBucket right) {
			if (left == null || TextUtils.isEmpty(left.getBucketDisplayName())) {
				return (right == null || TextUtils.isEmpty(right.getBucketDisplayName())) ? 0 : -1;
			} else if (right == null
					|| TextUtils.isEmpty(right.getBucketDisplayName())) {
				return 1;
			} else {
				String leftBucketName = left.getBucketDisplayName();
				String rightBucketName = right.getBucketDisplayName();
				return collator.compare(leftBucketName, rightBucketName);
			}
		}
	};

	public final class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView pathView;
		public CheckBox checkBox;
		public ImageView overflowView;
	}

	/**
	 * Rows are read straight from the activity's buckets field, so every screen update is done by
	 * replacing or clearing that list and then calling notifyDataSetChanged.
	 */
	public final class MediaBucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Listeners are attached only when a row is inflated; recycled rows keep them, and the
			// bucket each row shows travels in the view tags set further down.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_parent_media_item, parent, false);

				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.pathView = (TextView) convertView
						.findViewById(R.id.txt_path);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.chk_auth);
				holder.checkBox
						.setOnCheckedChangeListener(GalleryAddActivity.this);
				holder.overflowView = (ImageView) convertView
						.findViewById(R.id.iv_overflow);
				holder.overflowView
						.setOnClickListener(GalleryAddActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MediaBucket bucket = buckets.get(position);
			String mbCount = "(" + bucket.getMediaCount() + ")";
			holder.nameView.setText(bucket.getBucketDisplayName() + mbCount);
			if (bucket.getPathShow() != null) {
				holder.pathView.setText(bucket.getPathShow());
			} else {
				holder.pathView.setText(bucket.getPath());
			}
			// The tag must be set before setChecked below: when a recycled box changes state,
			// onCheckedChanged fires and reads this tag, so the status it writes lands on this
			// row's bucket.
			holder.checkBox.setTag(bucket);
			holder.overflowView.setTag(bucket);
			int iconResId = R.drawable.ic_morenwenjian;
			int[] iconResIds = { R.drawable.ic_xiangce, R.drawable.ic_tuku };
			String[] dirList = { AlbumPaths.IMAGES, AlbumPaths.PICTURES };
			String status = bucket.getAuthStatus(kid.getId());
			if (status != null
					&& status.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			if (iconResId == R.drawable.ic_morenwenjian) {
				// Compares the bucket path, ignoring case, with the two public folders on the
				// first volume; a match picks the icon at the same index, and any other bucket
				// keeps the default icon.
				for (int i = 0; i < 2; i++) {
					String sdPublicDirPath = AlbumPaths.getFolder(
							StorageVolumes.volumePaths.get(0), dirList[i])
							.getAbsolutePath() + File.separator;

					if (sdPublicDirPath.equalsIgnoreCase(bucket.getPath())) {
						iconResId = iconResIds[i];
					}
				}
			}
			holder.iconView.setImageResource(iconResId);
			return convertView;
		}

	}

	/**
	 * The first scan runs from onCreate; later scans come from the scanner-finished broadcast or
	 * from onStart after a stop. Each scan rebuilds the whole list.
	 */
	public final class MediaScanTask extends
			AsyncTask<Void, Void, List<MediaBucket>> {

		@Override
		public void onPreExecute() {
			buckets.clear(); // before every scanning, clear memory cache
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public List<MediaBucket> doInBackground(Void... params) {
			// savedBuckets collects the folders to show, and realBuckets holds stored buckets not
			// yet matched to any image row; both are keyed by lowercased path, so matching ignores
			// case.
			Map<String, MediaBucket> savedBuckets = new HashMap<String, MediaBucket>();
			Map<String, MediaBucket> realBuckets = new HashMap<String, MediaBucket>();
			List<MediaBucket> list = getDataManager().getMediaBuckets();
			if (list != null) {
				for (MediaBucket bucket : list) {
					realBuckets.put(bucket.getPath().toLowerCase(), bucket);
				}
			}
			// Each row's DATA column is a file path, and its parent folder is the grouping key for
			// buckets.
			Cursor cursor = FileUtils
					.query(2, Image.contentUri)
					.query(cr);
			if (cursor != null && cursor.getCount() > 0) {
				int idxPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				int id = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
				int name = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					// Returning null here is harmless: a cancelled AsyncTask calls onCancelled
					// instead of onPostExecute, so the null result never reaches buckets.
					if (isCancelled()) {
						cursor.close();
						return null;
					}
					String path = FileUtils.getParentPath(cursor.getString(idxPath));
					String lowCasePath = path.toLowerCase();
					// A folder seen again only gains one more image. A first hit on a stored
					// bucket resets its count to 1, so the live count replaces the stored one, and
					// moves it out of realBuckets. Any other folder becomes a new bucket with a
					// null id. For example, three images in a stored folder give one bucket with
					// count 3.
					if (savedBuckets.containsKey(lowCasePath)) {
						savedBuckets.get(lowCasePath).incMediaCount();
					} else if (realBuckets.containsKey(lowCasePath)) {
						MediaBucket bucket = realBuckets.get(lowCasePath);
						bucket.setMediaCount(1);
						bucket.setMediaType(2);
						savedBuckets.put(lowCasePath, bucket);
						realBuckets.remove(lowCasePath);
					} else {
						String bucketId = cursor.getString(id);
						String bucketName = cursor.getString(name);
						MediaBucket bucket = new MediaBucket(null, bucketId,
						        bucketName, bucketName, path,
						        MediaPathType.NORMAL.toString(), 1);
						bucket.setMediaType(2);
						savedBuckets.put(lowCasePath, bucket);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			// Remove buckets of private dir and hidden dir
			String[] defaultBackDirs = new String[2];
			defaultBackDirs[0] = AlbumPaths.PRIVATE;
			defaultBackDirs[1] = AlbumPaths.HIDDEN;
			// Removal goes through iterator.remove because the key set is changed while it is
			// being walked. The match is a substring test, so subfolders of the private and hidden
			// folders on any volume are dropped too.
			Iterator<String> iterator = savedBuckets.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				boolean bFind = false;
				for (int index = 0; index < defaultBackDirs.length
						&& !bFind; ++index) {
					for (int loop = 0; loop < StorageVolumes.volumePaths.size(); ++loop) {
						String volumeDir = AlbumPaths
								.getFolder(
										StorageVolumes.volumePaths.get(loop),
										defaultBackDirs[index])
								.getAbsolutePath()
								+ File.separator;
						if (key.contains(volumeDir.toLowerCase())) {
							iterator.remove();
							bFind = true;
							break;
						}
					}
				}
			}

			// All media under public dir will be displayed separately.
			// Add a recursion bucket and
			// remove buckets of under album and pictures dir
			ArrayList<MediaBucket> topMedias = new ArrayList<>();
			int[] bucketNameRes = new int[] {
					R.string.public_album,
					R.string.public_pictures
			};
			String[] defaultAlbumDirs = new String[2];
			defaultAlbumDirs[0] = AlbumPaths.IMAGES;
			defaultAlbumDirs[1] = AlbumPaths.PICTURES;
			// For each public folder, the first volume supplies the bucket: a scanned one,
			// otherwise a stored one, otherwise a new one. Later volumes only add their
			// FileUtils.countMedia count to it.
			for (int index = 0; index < defaultAlbumDirs.length; ++index) {
				if (isCancelled()) {
					return null;
				}
				String subDir = null;
				MediaBucket topMediaBucket = null;
				String volumeLabels = null;
				for (int loop = 0; loop < StorageVolumes.volumePaths.size(); ++loop) {
					if (isCancelled()) {
						return null;
					}
					String volumeDir = AlbumPaths
							.getFolder(
									StorageVolumes.volumePaths.get(loop),
									defaultAlbumDirs[index])
							.getAbsolutePath()
							+ File.separator;
					int count = FileUtils.countMedia(cr, 2, volumeDir);
					String lowCasePath = volumeDir.toLowerCase();
					if (loop == 0) {
						String bucketDisplayName = getString(bucketNameRes[index]);
						if (savedBuckets.containsKey(lowCasePath)) {
							topMediaBucket = savedBuckets.get(lowCasePath);
							topMediaBucket
							        .setBucketDisplayName(bucketDisplayName);
							topMediaBucket.setPathType(MediaPathType.RECURSION
							        .toString());
							savedBuckets.remove(lowCasePath);
						} else if (realBuckets.containsKey(lowCasePath)) {
							topMediaBucket = realBuckets.get(lowCasePath);
							topMediaBucket
							        .setBucketDisplayName(bucketDisplayName);
							topMediaBucket.setPathType(MediaPathType.RECURSION
							        .toString());
							realBuckets.remove(lowCasePath);
						} else {
							String bucketId = String.valueOf(FileUtils
							        .getBucketId(volumeDir));
							topMediaBucket = new MediaBucket(null, bucketId,
							        bucketDisplayName, defaultAlbumDirs[index],
							        volumeDir, MediaPathType.RECURSION
							                .toString(), 0);
						}
						topMediaBucket.setMediaCount(count);
						topMediaBucket.setMediaType(10);
						// The label text starts as "[" plus the first volume's label, and each
						// later volume appends "&" and its label. With volume labels A and B,
						// volume path /v0 and folder /v0/P/, the shown path becomes "[A&B]/P/".
						volumeLabels = "["
						        + StorageVolumes.mountLabels.get(StorageVolumes.volumePaths
						                .get(loop));
						subDir = volumeDir
						        .substring(StorageVolumes.volumePaths.get(loop)
						                .length());
					} else {
						// On volumes after the first, scanned folders under this public folder are
						// dropped here. Those on the first volume are dropped by the loop below,
						// which matches against the top bucket's path.
						topMediaBucket.addMediaCount(count);
						ArrayList<String> keys = new ArrayList<>(savedBuckets.keySet());
						for (String key : keys) {
							if (key.contains(lowCasePath)) {
								savedBuckets.remove(key);
							}
						}
						volumeLabels = new StringBuilder(volumeLabels)
						        .append("&").append(
						                StorageVolumes.mountLabels
						                        .get(StorageVolumes.volumePaths
						                                .get(loop))).toString();
					}
				}
				topMediaBucket.setPathShow(volumeLabels + "]" + subDir);
				topMedias.add(topMediaBucket);
			}

			// Remove buckets of under public dir
			for (MediaBucket topMediaBucket : topMedias) {
				String lowCaseTopPath = topMediaBucket.getPath().toLowerCase();
				ArrayList<String> keys = new ArrayList<>(savedBuckets.keySet());
				for (String key : keys) {
					if (isCancelled()) {
						return null;
					}
					if (key.contains(lowCaseTopPath)) {
						savedBuckets.remove(key);
					}
				}
			}
			// The remaining folders follow the public buckets, sorted by display name with
			// nameComparator.
			ArrayList<MediaBucket> medias = new ArrayList<>(savedBuckets.values());
			Collections.sort(medias, nameComparator);

			// The shown path swaps the first matching volume prefix for its bracketed label; a
			// bucket on no listed volume keeps a null pathShow, so getView shows its raw path
			// instead.
			for (MediaBucket bucket : medias) {
				for (String volumePath : StorageVolumes.volumePaths) {
					if (bucket.getPath().startsWith(volumePath)) {
						String lowCasePath = bucket.getPath().substring(
						        volumePath.length());
						lowCasePath = "["
						        + StorageVolumes.mountLabels.get(volumePath)
						        + "]" + lowCasePath;
						bucket.setPathShow(lowCasePath);
						break;
					}
				}
			}
			topMedias.addAll(medias);
			return topMedias;
		}

		@Override
		public void onPostExecute(List<MediaBucket> result) {
			// Clearing the field marks that no scan is running, which onStart and the receiver
			// rely on. Stored buckets that matched no image row and no public folder are left out
			// of the new list.
			scanTask = null;
			buckets = result;
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
	}

	public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished media scan cancels any running scan and starts a fresh one. Mount and
			// eject only clear the list, show the progress view and update StorageVolumes; no scan
			// starts here, so the list stays hidden until a scanner-finished broadcast arrives.
			String action = intent.getAction();
			if (action
					.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				if (scanTask != null) {
					scanTask.cancel(true);
				}
				scanTask = new MediaScanTask();
				scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
			} else {
				if (previewView.isShowing()) {
					previewView.hide();
				}
				if (scanTask != null) {
					scanTask.cancel(true);
					scanTask = null;
				}
				if (previewView.isShowing()) {
					previewView.hide();
				}
				buckets.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				progressContainer.setVisibility(View.VISIBLE);
				if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					// The filter accepts only the "file" data scheme, so these intents carry a
					// path that identifies the volume.
					StorageVolumes.addVolume(intent.getData().getPath());
				} else {
					StorageVolumes.removeVolume(intent.getData().getPath());
				}
			}
			Log.d(TAG, "action: " + intent.getAction());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_add);
		// Each row's check state and the title both read this kid.
		kid = getCurrentKid();

		adapter = new MediaBucketAdapter();
		cr = getContentResolver();
        // Volumes must be discovered before the first scan, which reads StorageVolumes.volumePaths
        // throughout.
        StorageVolumes.discoverVolumes(this);


        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(14);
        titleBar.setTitle1Text(kid.getName());
        titleBar.setOnBackClickListener(this);
		listView = findViewById(R.id.lst_media);
		listView.setAdapter(adapter);

		previewView = findViewById(R.id.preview);
		previewView.setOnMediaDeletedListener(this);
		progressContainer = findViewById(R.id.progressContainer);

        initAdView();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addDataScheme("file");
		// On UPSIDE_DOWN_CAKE and later, registration goes through ComponentHelper instead of a
		// direct registerReceiver call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ComponentHelper.registerGalleryAddReceiver(this, scanReceiver, filter);
		} else {
			registerReceiver(scanReceiver, filter);
		}
		scanTask = new MediaScanTask();
		scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
	}

	@Override
	public void onMediaDeleted(MediaBucket bucket) {
		if (bucket.getMediaCount() == 0) {
			previewView.hide();
			if ((bucket.getMediaType() & 8) == 0) {
				if (bucket.getId() != null
						&& !bucket.getId().equals("-1")) {
					getDataManager().deleteKidMediaByMedia(bucket.getId());
					getDataManager().deleteMedia(bucket.getId());
				}
				buckets.remove(bucket);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBackClick() {
		if (previewView.isShowing()) {
			previewView.hide();
			return false;
		}
		launchPageAndFinish("gallery_folder_select");
		return false;
	}

	@Override
	public void onBackPressed() {
		if (previewView.isShowing()) {
			previewView.hide();
		} else {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The change is kept only in memory on the bucket; onPause writes it to the data manager.
		MediaBucket bucket = (MediaBucket) buttonView.getTag();
		if (bucket != null) {
			String status = isChecked ? AccessStatus.ENABLE.toString()
					: AccessStatus.DISABLE.toString();
			bucket.addOrAlterAuthStatus(kid.getId(), status);
		}
	}

	@Override
	public void onClick(View v) {
		// Posting defers building the popup to a later pass on the view's queue. The first menu
		// item is disabled for an empty bucket, and item clicks go to BucketMenuClickListener.
		v.post(new Runnable() {

			@Override
			public void run() {
				MediaBucket bucket = (MediaBucket) v.getTag();
				PopupMenu popup = new PopupMenu(GalleryAddActivity.this, v);
				popup.getMenuInflater().inflate(R.menu.parent_media_popup,
						popup.getMenu());

				if (bucket.getMediaCount() == 0) {
					popup.getMenu().getItem(0).setEnabled(false);
				}
				popup.setOnMenuItemClickListener(new BucketMenuClickListener(
						GalleryAddActivity.this, popup, bucket));
				popup.show();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation) {
			// The scroll position is saved before the new adapter resets it. For an item top of 40
			// px and a top padding of 16 px, the offset passed back to setSelectionFromTop is 24.
			int lastVisPos = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int itemTop = (v == null) ? 0 : v.getTop();
			int topItemOffSet = itemTop
					- getResources().getDimensionPixelSize(
							R.dimen.listview_top_padding);

			adapter = new MediaBucketAdapter();
			listView.setAdapter(adapter);
			listView.setSelectionFromTop(lastVisPos, topItemOffSet);
			previewView.invalidate();

			orientation = newConfig.orientation;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(scanReceiver);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
		// Emptying buckets makes the onPause that follows finish() skip saving for a kid that no
		// longer exists.
		if (kid.getId().equals(event.kid.getId())) {
			// Cancelling the scan stops a late result from refilling the list. The list is emptied
			// before the notify, so getView is asked for no row while kid is null.
			kid = null;
			if (scanTask != null) {
				scanTask.cancel(true);
				scanTask = null;
			}
			buckets = new ArrayList<MediaBucket>();
			adapter.notifyDataSetChanged();
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A bucket with a real id is updated. One without an id is inserted only if some kid is
		// authorised, and the returned id is kept on the bucket so the next pause updates it
		// instead of inserting it again.
		if (buckets != null) {
			for (MediaBucket bucket : buckets) {
				if (bucket.getId() != null
						&& !bucket.getId().equals("-1")) {
					getDataManager().updateMedia(bucket);
				} else if (bucket.getAuthKids().size() > 0) {
					String bucketId = getDataManager()
							.insertMedia(bucket);
					bucket.setId(bucketId);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The subscription lasts only while the screen is started, so a kid deletion posted while
		// it is stopped is not handled here.
		EventBus.getDefault().register(this);
		if (scanCancelledOnStop && scanTask == null) {
			scanTask = new MediaScanTask();
			scanTask.executeOnExecutor(AppExecutors.getInstance().executor);
		}
		scanCancelledOnStop = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Only a scan that was running counts as interrupted, and only that sets the flag onStart
		// checks.
		if (scanTask != null) {
			scanTask.cancel(true);
			scanTask = null;
			scanCancelledOnStop = true;
		}
	}
}
