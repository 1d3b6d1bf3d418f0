/*
 * Reacts to storage broadcasts for the media screen. A finished media scan starts a new
 * MediaScanTask. Any other registered action hides the preview, cancels the current scan, empties
 * the bucket list, shows the progress bar and updates StorageVolumes with the path of the affected
 * volume.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.config.xml.StorageVolumes;

class ParentMediaReceiver extends BroadcastReceiver {
	final ParentMediaManagementActivity activity;

	ParentMediaReceiver(ParentMediaManagementActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			// Writes the activity's package-private fields directly, and onStop relies on them to
			// cancel the scan.
			activity.scanTask = new MediaScanTask(activity);
			activity.scanTask.execute();
		} else {
			if (activity.mediaPreview.isShowing()) {
				activity.mediaPreview.hide();
			}
			if (activity.scanTask != null) {
				activity.scanTask.cancel(true);
				activity.scanTask = null;
			}
			activity.buckets.clear();
			activity.adapter.notifyDataSetChanged();
			activity.progressBar.setVisibility(View.VISIBLE);
			// Only MOUNTED adds the path. UNMOUNTED, REMOVED and BAD_REMOVAL all remove it.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				StorageVolumes.addVolume(intent.getData().getPath());
			} else {
				StorageVolumes.removeVolume(intent.getData().getPath());
			}
		}
		activity.logAction((new StringBuilder()).append("action: ").append(intent.getAction()).toString());
	}
}
