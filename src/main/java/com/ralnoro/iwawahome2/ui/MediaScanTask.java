package com.ralnoro.iwawahome2.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.config.xml.FileUtils;

/**
 * Finds the folders that hold media for ParentMediaManagementActivity: each MediaStore file
 * counts in its folder's bucket, a saved bucket keeps its id and kid access, and saved buckets
 * whose folder holds no media any more are removed from storage.
 */
class MediaScanTask extends AsyncTask<Void, Void, List> {
    final ParentMediaManagementActivity activity;

    MediaScanTask(ParentMediaManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List doInBackground(Void... params) {
        HashMap<String, MediaBucket> saved = new HashMap<String, MediaBucket>();
        for (Object o : activity.getDataManager().getMediaBuckets()) {
            MediaBucket bucket = (MediaBucket) o;
            saved.put(bucket.getPath().toLowerCase(), bucket);
        }
        HashMap<String, MediaBucket> found = new HashMap<String, MediaBucket>();
        // query kinds 0 audio, 1 video, 2 image give the type bits 1, 4 and 2
        int[] typeBits = {1, 4, 2};
        for (int kind = 0; kind < 3; kind++) {
            Cursor c = FileUtils.buildQuery(kind, new String[]{"_data"}).query(activity.contentResolver);
            while (c != null && c.moveToNext()) {
                if (isCancelled()) {
                    c.close();
                    return null;
                }
                String path = c.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String dir = FileUtils.getParentPath(path);
                String key = dir.toLowerCase();
                MediaBucket bucket = found.get(key);
                if (bucket == null) {
                    bucket = saved.remove(key);
                    if (bucket == null) {
                        String name = FileUtils.getFolderName(path);
                        bucket = new MediaBucket(null, String.valueOf(FileUtils.getBucketId(dir)), name, name, dir, MediaPathType.NORMAL.toString(), 0);
                    }
                    bucket.setMediaCount(0);
                    bucket.resetMediaType();
                    found.put(key, bucket);
                }
                bucket.incMediaCount();
                bucket.setMediaType(typeBits[kind]);
            }
            if (c != null) {
                c.close();
            }
        }
        for (MediaBucket stale : saved.values()) {
            activity.getDataManager().deleteKidMediaByMedia(stale.getId());
            activity.getDataManager().deleteMedia(stale.getId());
        }
        List buckets = new ArrayList(found.values());
        Collections.sort(buckets, ParentMediaManagementActivity.BUCKET_COMPARATOR);
        return buckets;
    }

    @Override
    protected void onPostExecute(List result) {
        activity.scanTask = null;
        activity.buckets = result;
        activity.adapter.notifyDataSetChanged();
        activity.progressBar.setVisibility(View.GONE);
    }
}
