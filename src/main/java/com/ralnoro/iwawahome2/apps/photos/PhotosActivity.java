package com.ralnoro.iwawahome2.apps.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.callbacks.GalleryMediaActivity;
import app.gallery.TaskThread;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.apps.gallery.ThumbnailAdapter;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;

/**
 * The kid's own album ("photos", the first folder of the gallery): photos and videos of the
 * folder given as intent type, loaded on a TaskThread (kind 0), newest first. A tap opens the
 * item in GalleryHorizontalActivity (request 1070, delete allowed); with select_background 1012
 * it hands the picked item back instead.
 */
public class PhotosActivity extends GalleryMediaActivity implements AdapterView.OnItemClickListener {

    public final ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
    /** The videos' URIs, handed on to the viewer. */
    public final ArrayList<String> videoList = new ArrayList<String>();
    public int requestMode;
    public View loadingView;
    public View contentView;
    public String mimeType;
    public int mediaType;
    public String pathType;
    public final PhotosAdapter adapter = new PhotosAdapter();
    /** what=1: TaskThread finished loadData. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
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
        GridView grid = (GridView) findViewById(R.id.gallery_gridview);
        contentView = grid;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryInfo info = galleryInfos.get(position);
        if (requestMode == 1012) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.putExtra("gallery_select", info.getUri());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent = new Intent(this, GalleryHorizontalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType(mimeType);
        intent.putExtra("extra.media_type", mediaType);
        intent.putExtra(MediaPathType.RECURSION.toString(), pathType);
        intent.putExtra("gallery_select", info.getUri());
        intent.putExtra("is_video", true);
        intent.putExtra("position", position);
        intent.putExtra("grallery_show_delete", true);
        intent.putExtra("video_Thumbnail_list", videoList);
        startActivityForResult(intent, 1070);
    }

    public final class PhotosAdapter extends ThumbnailAdapter {
        public PhotosAdapter() {
            super(PhotosActivity.this, galleryInfos, R.dimen.gallery_grid_item_size, false);
        }

        @Override
        public void notifyDataSetChanged() {
            synchronized (galleryInfos) {
                galleryInfos.clear();
                galleryInfos.addAll(loaded);
            }
            videoList.clear();
            for (GalleryInfo info : galleryInfos) {
                if (info.getIsVideo()) {
                    videoList.add(info.getUri());
                }
            }
            super.notifyDataSetChanged();
        }
    }
}
