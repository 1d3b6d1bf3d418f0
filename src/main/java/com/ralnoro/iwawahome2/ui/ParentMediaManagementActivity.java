package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.common.CommonConstants;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;

import app.config.xml.StorageVolumes;
import app.config.xml.ToastUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ParentMediaManagementActivity extends HomeBaseActivity implements MediaEditListener,ParentMediaPreview.MediaDeletedListener,TitleBar.OnBackClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = ParentMediaManagementActivity.class.getSimpleName();
	/**
	 * kids is filled in initData. buckets starts empty and is also cleared by ParentMediaReceiver.
	 */
	List kids, buckets = new ArrayList();
	MediaBucketAdapter adapter;
	ContentResolver contentResolver;
	ParentMediaPreview mediaPreview;
	ProgressBar progressBar;
	private TitleBar titleBar;
	private ListView listView;
	/**
	 * -1 means no row is expanded.
	 */
	int selectedPosition = -1;
	private int[] kidTextIds = new int[] { R.id.txt_kid1, R.id.txt_kid2, R.id.txt_kid3, R.id.txt_kid4 };
	MediaScanTask scanTask;
	private boolean scanCancelledOnStop;

	public static final Comparator BUCKET_COMPARATOR = new BucketNameComparator();
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mediaReceiver = new ParentMediaReceiver(this);

	@Override
	public boolean onBackClick(){
		// Returns false after closing the preview and true otherwise.
		if (mediaPreview.isShowing()) {
			mediaPreview.hide();
			return false;
		}else{
			return true;
		}
	}
	@Override
	public void onItemSelected(int position) {
		// The selection toggles. With 2 selected, selecting 2 gives -1 (collapse), and selecting 5
		// gives 5.
		if(selectedPosition == -1){
			selectedPosition = position;
		}else{
			if(selectedPosition == position){
				selectedPosition = -1;
			}else{
				selectedPosition = position;
			}
		}
		adapter.notifyDataSetChanged();
		// Scroll to the last item so that its expanded part is visible
		if(selectedPosition == adapter.getCount()-1){
			listView.setSelection(selectedPosition);
		}
	}

	@Override
	public void onBucketOpened(MediaBucket bucket) {
		// A bucket with zero or fewer items shows a toast instead of opening the preview.
		if(bucket.getMediaCount()<=0){
			ToastUtils.show(this, R.string.this_folder_is_empty, 0);
			return;
		}
		mediaPreview.setMediaBucket(bucket);
		mediaPreview.show();
	}
	
	@Override
	public void onMediaDeleted(MediaBucket bucket){
		// Only an empty bucket is cleared
		if(bucket.getMediaCount() == 0){
			mediaPreview.hide();
			// Buckets with flag 8 set are kept
			if ((bucket.getMediaType() & 8) == 0) {
				// A null or DEFAULT_ID id has no stored record under onPause's rule, so the bucket
				// is only removed from the list.
				if(bucket.getId() != null && !bucket.getId().equals(CommonConstants.DEFAULT_ID)){
					getDataManager().deleteMedia(bucket.getId());
					getDataManager().deleteKidMediaByMedia(bucket.getId());
				}
				buckets.remove(bucket);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back closes the preview if it is showing; otherwise it goes to the parent home page without
	 * calling super.
	 */
	public void onBackPressed() {
		if(mediaPreview.isShowing()){
			mediaPreview.hide();
		}else{
			openPage("parent_homepage");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("On media content", true);
		// A scan that onStop cancelled starts again.
		if (scanCancelledOnStop && scanTask == null) {
			scanTask = new MediaScanTask(this);
			scanTask.execute();
		}
		// Cleared so a restart happens once per stop.
		scanCancelledOnStop = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Store the bucket settings: update saved buckets, insert new ones
		if(buckets != null){
			for (Iterator iterator = buckets.iterator(); iterator.hasNext();) {
				MediaBucket mediaBucket = (MediaBucket) iterator.next();
				// The rule here is that a non-default id means a saved record.
				if(mediaBucket.getId() != null && !mediaBucket.getId().equals(CommonConstants.DEFAULT_ID)){
					getDataManager().updateMedia(mediaBucket);
				}else{
					// The new id is kept, so the next pause updates this bucket instead of
					// inserting it again.
					mediaBucket.setId(getDataManager().insertMedia(mediaBucket));
				}
			}
		}
	}

	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent("On media content");
		super.onStop();
		// Cancelling here stops a running scan from delivering results after the screen is
		// stopped; onStart starts it again.
		if(scanTask != null){
			scanTask.cancel(true);
			scanTask = null;
			scanCancelledOnStop = true;
		}
		// Frees Glide's in-memory image cache while the screen is not visible.
		Glide.get(this).clearMemory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mediaReceiver);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_media_management);
		
		// initData must run first, because initViews reads kids and attaches the adapter.
		initData();
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Storage broadcasts carry file: URIs, and without this data scheme the filter would not
		// match them.
		intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);
		registerReceiver(mediaReceiver, intentFilter);
		scanTask = new MediaScanTask(this);
		scanTask.execute();
	}

	// Logging hook; does nothing
	void logAction(String string) {
	}

	/**
	 * Also lets StorageVolumes find the storage volumes that the rows use to build album paths.
	 */
	private void initData() {
		kids = getDataManager().getAllKids();
		adapter = new MediaBucketAdapter(this);
		contentResolver = getContentResolver();
		StorageVolumes.discoverVolumes(this);
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		titleBar.setMode(4);
		titleBar.setOnBackClickListener(this);
		
		// The header has four name slots; a fifth kid or later gets no column.
		for (int i = 0; i < kids.size() && i < kidTextIds.length; i++) {
			TextView kidName = findViewById(kidTextIds[i]);
			kidName.setText(((Kid) kids.get(i)).getName());
			kidName.setVisibility(View.VISIBLE);
		}

		progressBar = findViewById(R.id.progress_bar);
		listView = findViewById(R.id.lst_media);
		listView.setAdapter(adapter);
		
		mediaPreview = findViewById(R.id.preview);
		mediaPreview.setOnMediaDeletedListener(this);
	}

}
