package com.ralnoro.iwawahome2.apps.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callbacks.GalleryItemSelectedListener;
import app.callbacks.GalleryMediaActivity;
import app.callbacks.GalleryPageChangeListener;
import app.callbacks.GalleryPageSelectListener;
import app.callbacks.GalleryPagerAdapter;
import app.callbacks.GalleryRef;
import app.callbacks.MultiCallback;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.io.File;
import java.util.ArrayList;

import executors.AppExecutors;

/**
 * Full-screen viewer of one folder's photos and videos: a pager of the items over a strip of
 * thumbnails. Intent type = folder path; extras extra.media_type (2 image, 4 video, 8 all
 * volumes), the RECURSION path type, gallery_select (the item to show first), position (used
 * when gallery_select is not found), is_video and grallery_show_delete (a delete button; a
 * delete returns RESULT_OK).
 */
public class GalleryHorizontalActivity extends GalleryMediaActivity {

    public final ArrayList<GalleryInfo> galleryInfos = new ArrayList<GalleryInfo>();
    public ViewPager viewPager;
    public Gallery listView;
    public View controlPanel;
    public View infoPanel;
    public TextView titleText;
    public TextView nameText;
    public int currentPosition = 0;
    public int selectedPosition = 0;
    public String folderPath;
    public int mediaType;
    public String pathType;
    public boolean isVideo;
    public GalleryPagerAdapter<GalleryInfo> pagerAdapter;
    /** The thumbnail strip under the pager. */
    public final ThumbnailAdapter stripAdapter = new ThumbnailAdapter(this, galleryInfos, R.dimen.gallery_strip_item_size, true);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery_horizontal);
        Intent intent = getIntent();
        folderPath = intent.getType();
        mediaType = intent.getIntExtra("extra.media_type", 2);
        pathType = intent.getStringExtra(MediaPathType.RECURSION.toString());
        if (pathType == null) {
            pathType = MediaPathType.NORMAL.toString();
        }
        isVideo = intent.getBooleanExtra("is_video", false);
        viewPager = findViewById(R.id.gallery_viewpager);
        listView = findViewById(R.id.gallery_strip);
        controlPanel = findViewById(R.id.gallery_control_panel);
        infoPanel = findViewById(R.id.gallery_info_panel);
        titleText = findViewById(R.id.gallery_title);
        nameText = findViewById(R.id.gallery_name);
        View deleteButton = findViewById(R.id.gallery_delete);
        deleteButton.setVisibility(intent.getBooleanExtra("grallery_show_delete", false) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCurrent();
            }
        });

        pagerAdapter = new GalleryPagerAdapter<GalleryInfo>();
        pagerAdapter.items = galleryInfos;
        pagerAdapter.viewCache = new SparseArray<View>();
        pagerAdapter.activity = this;
        pagerAdapter.hostRef = new MultiCallback(this, 0);
        pagerAdapter.activityRef = new GalleryRef(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new GalleryPageChangeListener(this));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        listView.setAdapter(stripAdapter);
        listView.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        listView.setOnItemClickListener(new GalleryPageSelectListener(this));
        new LoadTask().executeOnExecutor(AppExecutors.getInstance().executor);
    }

    /** Deletes the shown item from MediaStore and storage; the caller gets RESULT_OK. */
    public final void deleteCurrent() {
        if (currentPosition >= galleryInfos.size()) {
            return;
        }
        GalleryInfo info = galleryInfos.get(currentPosition);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getContentResolver().delete(Uri.parse(info.getUri()), null, null);
            } else {
                new File(info.getUri()).delete();
                getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{info.getUri()});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        setResult(RESULT_OK);
        galleryInfos.remove(currentPosition);
        if (galleryInfos.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.viewCache.clear();
        currentPosition = Math.min(currentPosition, galleryInfos.size() - 1);
        pagerAdapter.notifyDataSetChanged();
        stripAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition, false);
    }

    public final class LoadTask extends AsyncTask<Void, Void, ArrayList<GalleryInfo>> {
        @Override
        protected ArrayList<GalleryInfo> doInBackground(Void... params) {
            return folderPath == null ? new ArrayList<GalleryInfo>() : loadMediaList(mediaType, folderPath, pathType);
        }

        @Override
        protected void onPostExecute(ArrayList<GalleryInfo> result) {
            galleryInfos.clear();
            galleryInfos.addAll(result);
            String selected = getIntent().getStringExtra("gallery_select");
            int position = -1;
            for (int i = 0; selected != null && i < galleryInfos.size(); i++) {
                String uri = galleryInfos.get(i).getUri();
                if (selected.equals(uri) || selected.endsWith(uri) || uri.endsWith(selected)
                        || selected.equals(galleryInfos.get(i).getPath())) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), galleryInfos.size() - 1));
            }
            currentPosition = position;
            selectedPosition = position;
            pagerAdapter.notifyDataSetChanged();
            stripAdapter.notifyDataSetChanged();
            if (!galleryInfos.isEmpty()) {
                viewPager.setCurrentItem(position, false);
                listView.setSelection(position);
                nameText.setText(galleryInfos.get(position).getName());
                titleText.setText(galleryInfos.get(position).getName());
            }
        }
    }

}
