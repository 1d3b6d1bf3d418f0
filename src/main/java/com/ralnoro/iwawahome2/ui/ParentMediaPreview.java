package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.media.Media;
import com.ralnoro.iwawahome2.media.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Overlay over the media folder lists (ParentMediaActivity and the gallery, music and video add
 * screens) that shows the files of one bucket as a grid. A long press deletes a file: the
 * bucket's count drops by one and the MediaDeletedListener is told. From Android 11 the system
 * asks the user first (request 1001); the screen calls show() when that returns OK, which finishes
 * the delete. The view builds its children itself, so a layout only holds it (id preview, gone).
 */
public class ParentMediaPreview extends FrameLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    public interface MediaDeletedListener {
        void onMediaDeleted(MediaBucket bucket);
    }

    public final Animation showAnimation;
    public final Animation hideAnimation;
    public final GridView gridView;
    public final MediaAdapter adapter = new MediaAdapter();
    public final ArrayList<String> paths = new ArrayList<String>();
    public final ArrayList<Uri> uris = new ArrayList<Uri>();
    public final ArrayList<String> types = new ArrayList<String>();
    public final ArrayList<Long> durations = new ArrayList<Long>();
    /** Holds the MediaPreviewFragment of a tapped item over the grid. */
    public final FrameLayout itemContainer;
    public MediaBucket bucket;
    public MediaDeletedListener listener;
    /** The file whose delete waits for the user's answer to request 1001. */
    public String pendingDelete;

    public ParentMediaPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        showAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        setBackgroundColor(0xEE000000);
        // Touches stop here instead of reaching the list below.
        setClickable(true);
        int cell = (int) (96 * getResources().getDisplayMetrics().density);
        gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(cell);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        itemContainer = new FrameLayout(context);
        itemContainer.setId(generateViewId());
        itemContainer.setBackgroundColor(0xFF000000);
        itemContainer.setVisibility(GONE);
        addView(itemContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnMediaDeletedListener(MediaDeletedListener listener) {
        this.listener = listener;
    }

    public void setMediaBucket(MediaBucket bucket) {
        this.bucket = bucket;
        pendingDelete = null;
        loadMedia();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // A file the user agreed to delete is gone now.
        if (pendingDelete != null && !new File(pendingDelete).exists()) {
            mediaDeleted();
        }
        pendingDelete = null;
        loadMedia();
        startAnimation(showAnimation);
        setVisibility(VISIBLE);
    }

    public void hide() {
        closeItem();
        startAnimation(hideAnimation);
        setVisibility(GONE);
    }

    /**
     * Reads the bucket's files from MediaStore. Type bits 1 audio, 2 image and 4 video pick the
     * media kinds; a public folder (bit 8) also takes the files of its subfolders.
     */
    public void loadMedia() {
        paths.clear();
        uris.clear();
        types.clear();
        durations.clear();
        if (bucket != null && bucket.getPath() != null) {
            int type = bucket.getMediaType();
            ArrayList<String> kinds = new ArrayList<String>();
            if ((type & 1) != 0) kinds.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO));
            if ((type & 2) != 0) kinds.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            if ((type & 4) != 0) kinds.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
            String dir = bucket.getPath().endsWith(File.separator) ? bucket.getPath() : bucket.getPath() + File.separator;
            boolean recursive = (type & 8) != 0;
            Uri table = MediaStore.Files.getContentUri("external");
            Cursor c = null;
            try {
                c = getContext().getContentResolver().query(table, new String[]{"_id", "_data", "media_type", "duration"},
                        "_data LIKE ?", new String[]{dir + "%"}, "_data");
                while (c != null && c.moveToNext()) {
                    String path = c.getString(1);
                    if (path == null || !path.regionMatches(true, 0, dir, 0, dir.length()) || !kinds.contains(c.getString(2))
                            || (!recursive && path.indexOf(File.separatorChar, dir.length()) >= 0)) {
                        continue;
                    }
                    paths.add(path);
                    uris.add(ContentUris.withAppendedId(table, c.getLong(0)));
                    types.add(c.getString(2));
                    durations.add(c.getLong(3));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getContext() instanceof Activity) {
            // Another app's media can only be deleted once the user agrees.
            try {
                PendingIntent request = MediaStore.createDeleteRequest(getContext().getContentResolver(),
                        Collections.singletonList(uris.get(position)));
                pendingDelete = path;
                ((Activity) getContext()).startIntentSenderForResult(request.getIntentSender(), 1001, null, 0, 0, 0);
            } catch (Exception e) {
                pendingDelete = null;
                e.printStackTrace();
            }
            return true;
        }
        int rows = 0;
        try {
            rows = getContext().getContentResolver().delete(uris.get(position), null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        boolean deleted = new File(path).delete() || rows > 0;
        if (deleted) {
            pendingDelete = path;
            mediaDeleted();
            pendingDelete = null;
        }
        loadMedia();
        return true;
    }

    /** Shows the tapped item in a MediaPreviewFragment: audio, video or a still. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media media;
        String type = types.get(position);
        if (String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO).equals(type)) {
            media = new Media(1);
        } else if (String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).equals(type)) {
            Video video = new Video(4);
            video.duration = durations.get(position);
            media = video;
        } else {
            media = new Media(2);
        }
        media.id = ContentUris.parseId(uris.get(position));
        media.path = paths.get(position);
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(itemContainer.getId(), new MediaPreviewFragment(media)).commitNow();
        itemContainer.setVisibility(VISIBLE);
    }

    /** Closes a shown item; returns whether one was shown. */
    public boolean closeItem() {
        if (itemContainer.getVisibility() != VISIBLE) {
            return false;
        }
        itemContainer.setVisibility(GONE);
        Fragment item = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(itemContainer.getId());
        if (item != null) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(item).commitNow();
        }
        return true;
    }

    public void mediaDeleted() {
        bucket.setMediaCount(Math.max(0, bucket.getMediaCount() - 1));
        if (listener != null) {
            listener.onMediaDeleted(bucket);
        }
    }

    public final class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            int cell = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : (int) (96 * getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AdapterView.LayoutParams(cell, cell));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = paths.get(position);
            // Audio has no picture, so it shows the music folder icon.
            if (String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO).equals(types.get(position))) {
                Glide.with(getContext()).clear(iv);
                iv.setImageResource(R.drawable.ic_yinyue);
            } else {
                Glide.with(getContext()).load(new File(path)).placeholder(R.drawable.ic_morenwenjian).into(iv);
            }
            return iv;
        }
    }
}
