package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.zalvovex.iwawahome.R;

/** The rows of ParentMediaManagementActivity: one a bucket, the selected one expanded. */
class MediaBucketAdapter extends BaseAdapter {
    final ParentMediaManagementActivity activity;

    MediaBucketAdapter(ParentMediaManagementActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return activity.buckets.size();
    }

    public Object getItem(int position) {
        return activity.buckets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ParentMediaManagementListViewItem item = (ParentMediaManagementListViewItem) convertView;
        if (item == null) {
            item = (ParentMediaManagementListViewItem) activity.getLayoutInflater().inflate(R.layout.listview_parent_media_management_item, parent, false);
            item.setOnMediaEditListener(activity);
        }
        // the row's tag is the position its auth bar reports
        item.setTag(Integer.valueOf(position));
        item.setKids(activity.kids);
        item.setMediaBucket((MediaBucket) activity.buckets.get(position));
        item.setEdit(position == activity.selectedPosition);
        return item;
    }
}
