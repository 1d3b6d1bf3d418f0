package com.ralnoro.iwawahome2.apps.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.callbacks.GalleryItemClickListener;
import app.callbacks.GalleryMediaActivity;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;

import executors.AppExecutors;

/**
 * Grid of one photo folder ("gallery_player"). Intent type = folder path; extras
 * extra.media_type, the RECURSION path type, FOLDERNAME (title), is_video, and select_background
 * 1012 when a picture is picked for the caller (GalleryItemClickListener).
 */
public class GalleryActivity extends GalleryMediaActivity {

    public final ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
    public int requestSource;
    public View contentView;
    public String folderPath;
    public int mediaType;
    public String pathType;
    public boolean isVideo;
    public final ThumbnailAdapter adapter = new ThumbnailAdapter(this, galleryInfos, R.dimen.gallery_grid_item_size, false);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        requestSource = intent.getIntExtra("select_background", 0);
        folderPath = intent.getType();
        mediaType = intent.getIntExtra("extra.media_type", 2);
        pathType = intent.getStringExtra(MediaPathType.RECURSION.toString());
        if (pathType == null) {
            pathType = MediaPathType.NORMAL.toString();
        }
        isVideo = intent.getBooleanExtra("is_video", false);
        GridView grid = findViewById(R.id.gallery_gridview);
        contentView = grid;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new GalleryItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (titleBar != null) {
            titleBar.setTitleText(getIntent().getStringExtra(MediaPathType.FOLDERNAME.toString()));
        }
        // Reloaded on each resume, so a photo deleted in the viewer leaves the grid.
        new AsyncTask<Void, Void, ArrayList<GalleryInfo>>() {
            @Override
            protected ArrayList<GalleryInfo> doInBackground(Void... params) {
                return folderPath == null || folderPath.isEmpty() ? new ArrayList<GalleryInfo>() : loadMediaList(mediaType, folderPath, pathType);
            }

            @Override
            protected void onPostExecute(ArrayList<GalleryInfo> result) {
                galleryInfos.clear();
                galleryInfos.addAll(result);
                adapter.notifyDataSetChanged();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }.executeOnExecutor(AppExecutors.getInstance().executor);
    }

    @Override
    public boolean onBackClick() {
        finish();
        return false;
    }

}
