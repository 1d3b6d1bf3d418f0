package app.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.draggridview.KidDesktopManageMenticonActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * The apps of the folder opened on the desktop editor. When the folder was opened by dropping an
 * app on another (isDrag), the drag goes on in the folder grid: the dropped app, the last one, is
 * hidden under the drag picture until the finger lifts.
 */
public final class FolderGridAdapter extends FolderPreviewAdapter implements DragCallbacks {
    public int hiddenPosition = -1;
    public KidDesktopManageMenticonActivity activity;
    public boolean isDrag;
    public boolean isDragging;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isDrag) {
            // the app dropped into the folder is still under the finger: the folder grid takes
            // the drag over from the desktop grid
            isDrag = false;
            isDragging = true;
            hiddenPosition = items.size() - 1;
            activity.isDraggingToFolder = true;
            activity.dragFromDesktop = true;
            activity.folderGridView.longPressed = true;
        }
        View view = inflater.inflate(R.layout.folder_grid_item, parent, false);
        ImageView icon = view.findViewById(R.id.vp_kid_apps);
        TextView name = view.findViewById(R.id.item_text);
        FolderAppInfo info = items.get(position);
        showIcon(icon, info);
        name.setText(info.getAppName());
        if (position == hiddenPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        FolderAppInfo moved = items.remove(oldPosition);
        items.add(newPosition, moved);
        // the folder's entry list keeps the same order as its apps
        KidHomeAppInfo folder = (KidHomeAppInfo) activity.desktopAdapter.items.get(activity.openFolderPosition);
        List<String> entries = folder.getFolderEntry().getmEntry();
        if (oldPosition < entries.size() && newPosition < entries.size()) {
            entries.add(newPosition, entries.remove(oldPosition));
        }
        notifyDataSetChanged();
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void setHoverPosition(int position, int dragIndex) {
    }

    @Override
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void mergeIntoFolder(int position, int dragPosition) {
    }
}
