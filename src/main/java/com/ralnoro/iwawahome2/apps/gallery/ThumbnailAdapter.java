package com.ralnoro.iwawahome2.apps.gallery;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * Square thumbnails of gallery items, for a grid or for the strip under a pager. Before API 29 a
 * picture is read from its file; a video (and anything from API 29) from its content Uri.
 */
public class ThumbnailAdapter extends BaseAdapter {
    public final Context context;
    public final List<GalleryInfo> items;
    public final int sizeRes;
    public final boolean strip;

    public ThumbnailAdapter(Context context, List<GalleryInfo> items, int sizeRes, boolean strip) {
        this.context = context;
        this.items = items;
        this.sizeRes = sizeRes;
        this.strip = strip;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        cell.setLayoutParams(strip ? new Gallery.LayoutParams(size, size) : new GridView.LayoutParams(size, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GalleryInfo info = items.get(position);
        String prefix = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || info.getIsVideo() ? "" : "file://";
        Glide.with(context).load(prefix + info.getUri())
                .placeholder(info.getIsVideo() ? R.drawable.ic_file_video_default : R.drawable.ic_file_picture_default)
                .into(cell);
        return cell;
    }
}
