package com.ralnoro.iwawahome2.apps.photos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecyclerAdapter;
import app.callbacks.GalleryMediaActivity;
import app.gallery.GalleryAdapter;
import app.gallery.GalleryItemClickListener;
import app.gallery.PhotoItem;
import app.gallery.TaskThread;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The kid's own album ("photos", the first folder of the gallery): photos and videos of the
 * folder given as intent type, loaded on a TaskThread (kind 0), newest first, in one section a
 * day (GalleryAdapter). A tap opens the item in GalleryHorizontalActivity (request 1070, delete
 * allowed); with select_background 1012 it hands the picked item back instead
 * (GalleryItemClickListener).
 */
public class PhotosActivity extends GalleryMediaActivity implements RecyclerAdapter.OnItemClickListener {

    public final ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
    /** The videos' URIs, handed on to the viewer. */
    public final ArrayList<String> videoList = new ArrayList<String>();
    public int requestMode;
    public View loadingView;
    public View contentView;
    public String mimeType;
    public int mediaType;
    public String pathType;
    /** The sections shown: the items of one day under its date. */
    public final ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    public final GalleryAdapter adapter = new GalleryAdapter(R.layout.photos_section_item, photoItems);
    /** what=1: TaskThread finished loadData. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingView.setVisibility(View.GONE);
                showLoaded();
            }
        }
    };
    private ArrayList<GalleryInfo> loaded = new ArrayList<GalleryInfo>();

    /** Runs on the TaskThread: reads the folder's media. The list is swapped in on the UI thread. */
    public static void loadData(PhotosActivity activity) {
        ArrayList<GalleryInfo> list = activity.mimeType == null || activity.mimeType.isEmpty()
                ? new ArrayList<GalleryInfo>() : activity.loadMediaList(activity.mediaType, activity.mimeType, activity.pathType);
        synchronized (activity.galleryInfos) {
            activity.loaded = list;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photos);
        Intent intent = getIntent();
        requestMode = intent.getIntExtra("select_background", 0);
        mimeType = intent.getType();
        mediaType = intent.getIntExtra("extra.media_type", 14);
        pathType = intent.getStringExtra(MediaPathType.RECURSION.toString());
        if (pathType == null) {
            pathType = MediaPathType.NORMAL.toString();
        }
        loadingView = findViewById(R.id.progress_bar);
        RecyclerView list = findViewById(R.id.photos_list);
        contentView = list;
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter.host = this;
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleBar != null) {
            titleBar.setTitleText(getIntent().getStringExtra(MediaPathType.FOLDERNAME.toString()));
        }
        loadingView.setVisibility(View.VISIBLE);
        new TaskThread(this, 0).start();
    }

    @Override
    public boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    public void onItemClick(RecyclerAdapter items, View view, int position) {
        new GalleryItemClickListener(adapter).onItemChildClick(items, view, position);
    }

    /** Swaps in what loadData read and groups it by day. */
    private void showLoaded() {
        synchronized (galleryInfos) {
            galleryInfos.clear();
            galleryInfos.addAll(loaded);
        }
        videoList.clear();
        LinkedHashMap<String, PhotoItem> days = new LinkedHashMap<String, PhotoItem>();
        for (GalleryInfo info : galleryInfos) {
            if (info.getIsVideo()) {
                videoList.add(info.getUri());
            }
            PhotoItem day = days.get(info.getDataFormat());
            if (day == null) {
                day = new PhotoItem();
                day.title = info.getDataFormat();
                day.items = new ArrayList();
                days.put(day.title, day);
            }
            day.items.add(info);
        }
        photoItems.clear();
        photoItems.addAll(days.values());
        adapter.notifyDataSetChanged();
    }
}
