package app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * The small icons of a folder's apps drawn inside its cell on the desktop editor. FolderGridAdapter,
 * the opened folder's grid, builds on it.
 */
public class FolderPreviewAdapter extends BaseAdapter {
    public List<FolderAppInfo> items;
    public Context context;
    public LayoutInflater inflater;
    public int itemWidth;
    public int itemHeight;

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
        ImageView icon = (ImageView) (convertView != null ? convertView : inflater.inflate(R.layout.folder_preview_item, parent, false));
        icon.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        showIcon(icon, items.get(position));
        return icon;
    }

    static void showIcon(ImageView icon, FolderAppInfo info) {
        if (info.getAppIcon() != null) {
            icon.setImageDrawable(info.getAppIcon());
        } else {
            icon.setImageBitmap(app.util2.AppUtils.loadBitmapFromUri("/" + info.getAppIconUrl()));
        }
    }
}
