/*
 * Backs a desktop grid in which each position holds an app or a folder, drawn by getView, while
 * the drag grid drives reordering, hiding and merging through the DragCallbacks methods. Dropping
 * onto another app is timed: setHoverPosition records the hover and drag indices and redraws,
 * getView on the hovered cell posts hintRunnable after 500 ms, that blink posts mergeRunnable, and
 * any change of hover cancels both. The runnables read the adapter's public state directly:
 * positions, folderView, folderName and host views. handler, host, context, inflater and both
 * runnables are never assigned here and must be set before the first getView.
 */
package app.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.draggridview.KidDesktopManageMenticonActivity;

import app.util2.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KidDesktopAdapter extends BaseAdapter implements DragCallbacks {

    /**
     * Raw list of KidHomeAppInfo; every read casts, and a list index equals its grid position.
     */
    public ArrayList items;

    public KidDesktopManageMenticonActivity context;
    public LayoutInflater inflater;
    /**
     * Index of the cell under the dragged item; -1 means none, which FolderMergeRunnable checks
     * before merging.
     */
    public int hoverPosition;
    /**
     * Index of the item being dragged; its cell is drawn invisible, and moveItem keeps it pointing
     * at the moved item.
     */
    public int dragPosition;
    /**
     * One-shot flag: getView hides the last cell once and then clears it; moveItem and
     * setHiddenPosition(-1) also clear it.
     */
    public boolean hideLastItem;
    /**
     * Index drawn invisible in addition to the dragged one.
     */
    public int hiddenPosition;
    public FolderGridAdapter folderAdapter;
    public GridView folderGrid;
    /**
     * Folder preview cell size in pixels, read from dimensions when the first folder cell is
     * drawn; 0 means not yet loaded.
     */
    public int folderItemWidth;
    public int folderItemHeight;
    public KidDesktopManageMenticonActivity host;
    /**
     * Cell last highlighted as a drop target; FolderHintBlinker blinks this view.
     */
    public View folderView;
    public Handler handler;
    public FolderHintBlinker hintRunnable;
    public FolderMergeRunnable mergeRunnable;
    /**
     * Name of the folder cell getView drew most recently; FolderMergeRunnable shows it in the name
     * box.
     */
    public String folderName;
    /**
     * Holds the last icon decoded from assets.
     */
    public Bitmap iconBitmap;

    /**
     * Dropping both pending callbacks keeps a hover that has moved on from blinking or merging
     * into the old target.
     */
    public void cancelFolderCallbacks() {
        handler.removeCallbacks(hintRunnable);
        handler.removeCallbacks(mergeRunnable);
    }

    /**
     * Builds a new FolderGridAdapter over the list that getInfoList returns and installs it on the
     * host's folder grid, replacing folderAdapter on each call. isDrag is true when
     * FolderMergeRunnable opens the folder after a drop and false when a folder cell is clicked.
     */
    public void openFolder(FolderAppInfoData folderAppInfoData, boolean isDrag) {
        List<FolderAppInfo> folderInfos = folderAppInfoData.getInfoList();
        FolderGridAdapter gridAdapter = new FolderGridAdapter();
        gridAdapter.hiddenPosition = -1;
        gridAdapter.context = context;
        gridAdapter.activity = context;
        gridAdapter.items = folderInfos;
        gridAdapter.inflater = LayoutInflater.from(context);
        folderAdapter = gridAdapter;
        gridAdapter.isDrag = isDrag;
        host.folderGridView.setVerticalSpacing(host.getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing));
        host.folderGridView.setAdapter(folderAdapter);
        host.folderGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void setHoverPosition(int position, int dragIndex) {
        if (hoverPosition != position) {
            hoverPosition = position;
            dragPosition = dragIndex;
            cancelFolderCallbacks();
            notifyDataSetChanged();
        }
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        hideLastItem = false;
        dragPosition = newPosition;
        int i;
        KidHomeAppInfo moved = (KidHomeAppInfo) items.get(oldPosition);

        if (oldPosition < newPosition) {
            for (i = oldPosition; i < newPosition; i++) {
                Collections.swap(items, i, i + 1);
            }

        } else if (oldPosition > newPosition) {
            for (i = oldPosition; i > newPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // After the swaps, or when both positions are equal, the moved item already sits at
        // newPosition, so this store keeps it there.
        items.set(newPosition, moved);
    }

    @Override
    public void mergeIntoFolder(int position, int dragPosition) {
        if (((KidHomeAppInfo) items.get(position)).isFolder()) {
            return;
        }

        FolderAppInfoData folderAppInfoData = new FolderAppInfoData(new ArrayList<FolderAppInfo>());
        List<FolderAppInfo> folderAppInfoList = new ArrayList<>();

        List<FolderAppInfo> draggedFolderInfos = ((KidHomeAppInfo) items.get(dragPosition)).getData().getInfoList();
        // A dragged item that already has infos is a folder with contents: a copy of the target is
        // appended to its info list and its entry list in place.
        if (draggedFolderInfos.size() > 0) {
            KidHomeAppInfo appInfo = ((KidHomeAppInfo) items.get(position));
            FolderAppInfo hoveredInfo = new FolderAppInfo();
            hoveredInfo.setAppIconUrl(appInfo.getAppIconUrl());
            hoveredInfo.setAppIcon(appInfo.getAppIcon());
            hoveredInfo.setAppName(appInfo.getAppName());
            hoveredInfo.setAppPackageName(appInfo.getAppPackageName());
            hoveredInfo.setAppMainClassName(appInfo.getAppMainClassName());
            hoveredInfo.setmEntry(appInfo.getmEntry());
            ((KidHomeAppInfo) items.get(dragPosition)).getData().getInfoList().add(hoveredInfo);
            ((KidHomeAppInfo) items.get(dragPosition)).getFolderEntry().getmEntry().add(appInfo.getmEntry());
        } else {
            // Otherwise the dragged app becomes a new folder, with infos ordered dragged then
            // target and entries ordered target then dragged; its md5 is taken from the new data's
            // string form.
            KidHomeAppInfo appinfo = ((KidHomeAppInfo) items.get(position));
            FolderAppInfo hoveredInfo = new FolderAppInfo();
            hoveredInfo.setAppIconUrl(appinfo.getAppIconUrl());
            hoveredInfo.setAppIcon(appinfo.getAppIcon());
            hoveredInfo.setAppName(appinfo.getAppName());
            hoveredInfo.setAppPackageName(appinfo.getAppPackageName());
            hoveredInfo.setAppMainClassName(appinfo.getAppMainClassName());
            hoveredInfo.setmEntry(appinfo.getmEntry());

            KidHomeAppInfo dragAppInfo = ((KidHomeAppInfo) items.get(dragPosition));
            dragAppInfo.setFolder(true);
            FolderAppInfo draggedInfo = new FolderAppInfo();
            draggedInfo.setAppIconUrl(dragAppInfo.getAppIconUrl());
            draggedInfo.setAppIcon(dragAppInfo.getAppIcon());
            draggedInfo.setAppName(dragAppInfo.getAppName());
            draggedInfo.setAppPackageName(dragAppInfo.getAppPackageName());
            draggedInfo.setAppMainClassName(dragAppInfo.getAppMainClassName());
            draggedInfo.setmEntry(dragAppInfo.getmEntry());

            folderAppInfoList.add(draggedInfo);
            folderAppInfoList.add(hoveredInfo);
            folderAppInfoData.setInfoList(folderAppInfoList);
            dragAppInfo.setData(folderAppInfoData);

            FolderEntry folderEntry = new FolderEntry();
            List<String> list = new ArrayList<String>();
            list.add(appinfo.getmEntry());
            list.add(dragAppInfo.getmEntry());
            folderEntry.setmEntry(list);
            dragAppInfo.setFolderEntry(folderEntry);

            dragAppInfo.setMd5(AppListHelper.md5Hex(folderAppInfoData.toString()));
        }
        notifyDataSetChanged();
    }

    @Override
    public void setHiddenPosition(int position) {
        if (position == -1) {
            hideLastItem = false;
        }
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        if (((KidHomeAppInfo) items.get(position)).isFolder()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = null;

        final KidHomeAppInfo appInfo = (KidHomeAppInfo) items.get(position);
        if (appInfo.isFolder()) {
            // folderGrid is overwritten by each folder cell, so it refers to the one drawn last.
            cell = View.inflate(context, R.layout.activity_kid_drag_desktop, null);
            folderGrid = cell.findViewById(R.id.vp_kid_apps);
            ImageView highlight = cell.findViewById(R.id.item_bg);
            TextView folderLabel = cell.findViewById(R.id.tv_appfoldername);
            ImageView openButton = cell.findViewById(R.id.img);

            folderName = appInfo.getAppFolderName();
            if (folderName != null && !"".equals(folderName)) {
                folderLabel.setText(folderName);
            } else {
                // With no folder name, this cell's label shows the untitled folder text.
                folderLabel.setText(host.getString(R.string.untitled_folder));
            }

            List<FolderAppInfo> folderInfos = appInfo.data.getInfoList();

            List<FolderAppInfo> previewCopies = new ArrayList<>();
            for (int i = 0; i < folderInfos.size(); i++) {
                FolderAppInfo copy = new FolderAppInfo();
                copy.setAppIconUrl(folderInfos.get(i).getAppIconUrl());
                copy.setAppIcon(folderInfos.get(i).getAppIcon());
                copy.setAppName(folderInfos.get(i).getAppName());
                copy.setAppPackageName(folderInfos.get(i).getAppPackageName());
                copy.setAppMainClassName(folderInfos.get(i).getAppMainClassName());
                copy.setmEntry(folderInfos.get(i).getmEntry());
                previewCopies.add(copy);
            }

            // Dimensions are read once, and later folder cells reuse the cached pixel sizes.
            if (folderItemWidth == 0) {
                folderItemWidth = context.getResources().getDimensionPixelSize(R.dimen.folder_item_widht);
                folderItemHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_item_height);
            }
            // The preview adapter shows the folder's info list in small cells of the size loaded
            // above.
            FolderPreviewAdapter adapter = new FolderPreviewAdapter();
            adapter.items = folderInfos;
            adapter.context = context;
            adapter.inflater = LayoutInflater.from(context);
            adapter.itemWidth = folderItemWidth;
            adapter.itemHeight = folderItemHeight;
            folderGrid.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.kid_folder_gridview_verticalSpacing));
            folderGrid.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.folder_gridview_verticalSpacing));
            folderGrid.setAdapter(adapter);

            // Drag state is refreshed first so that a touch ending a drag does not open the
            // folder. A click records openFolderPosition, fills the name box or shows its untitled
            // hint, and opens the folder with isDrag false.
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.desktopGridView.refreshDragState();
                    if (host.desktopGridView.isDragging) {
                        return;
                    }
                    host.desktopGridView.setVisibility(View.GONE);
                    host.desktopPanel.setVisibility(View.GONE);
                    host.folderLayout.setVisibility(View.VISIBLE);
                    host.openFolderPosition = position;

                    String appFolderName = ((KidHomeAppInfo) items.get(position)).getAppFolderName();
                    if (null != appFolderName && !"".equals(appFolderName)) {
                        host.folderNameEdit.setText(appFolderName);
                    } else {
                        host.folderNameEdit.setText("");
                        host.folderNameEdit.setHint(host.getString(R.string.untitled_folder));
                    }

                    host.folderOpened = true;
                    openFolder(((KidHomeAppInfo) items.get(position)).data, false);
                }
            });


            // The hovered cell is highlighted only when the dragged item is not a folder, so
            // dragging a folder never starts the merge timer. Removing the callback before posting
            // keeps at most one pending hint, and each redraw restarts its 500 ms delay.
            if (position == hoverPosition && !((KidHomeAppInfo) items.get(dragPosition)).isFolder()) {
                folderGrid.setBackgroundResource(R.drawable.ic_et_wenjianjia_qu);
                folderLabel.setVisibility(View.INVISIBLE);
                highlight.setVisibility(View.VISIBLE);
                folderView = cell;
                handler.removeCallbacks(hintRunnable);
                handler.postDelayed(hintRunnable, 500);
            }


        } else {
            cell = inflater.inflate(R.layout.folder_grid_item, null);
            ImageView highlight = cell.findViewById(R.id.item_bg);
            ImageView icon = cell.findViewById(R.id.vp_kid_apps);
            TextView label = cell.findViewById(R.id.item_text);

            // Without a drawable icon, the image is decoded from the assets path in appIconUrl; an
            // IOException is printed and leaves the icon empty.
            if (appInfo.getAppIcon() == null) {
                InputStream inputStream = null;
                String iconPath = appInfo.getAppIconUrl();
                Resources resources = host.getResources();
                AssetManager assets = resources.getAssets();
                iconBitmap = null;
                try {
                    inputStream = assets.open(iconPath);
                    iconBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (iconBitmap != null) {
                    // The bitmap is scaled to its own width and height without filtering, so its
                    // size does not change.
                    Bitmap iconCrop = Bitmap.createScaledBitmap(iconBitmap, iconBitmap.getWidth(), iconBitmap.getHeight(), false);
                    icon.setImageBitmap(iconCrop);
                }
            } else {
                icon.setImageDrawable(((KidHomeAppInfo) items.get(position)).getAppIcon());
            }

            label.setText(((KidHomeAppInfo) items.get(position)).getAppName());

            // The same drop-target highlight as for folders, with the label hidden; the dragged
            // item must not be a folder.
            if (position == hoverPosition && !((KidHomeAppInfo) items.get(dragPosition)).isFolder()) {
                highlight.setVisibility(View.VISIBLE);
                folderView = cell;
                handler.removeCallbacks(hintRunnable);
                handler.postDelayed(hintRunnable, 500);
                label.setVisibility(View.INVISIBLE);
            }
            // Hides the last cell for one draw only, since the flag is cleared as soon as it is
            // used.
            if (hideLastItem && position == items.size() - 1) {
                cell.setVisibility(View.INVISIBLE);
                hideLastItem = false;
            }

            // Clicks during a drag or repeated quickly are ignored. Another package gets a
            // launcher intent in a new task, reset if needed; this app's own package is started
            // with a plain main intent at the stored class.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    host.desktopGridView.refreshDragState();
                    if (host.desktopGridView.isDragging) {
                        return;
                    }
                    if (AppUtils.isDoubleClick()) {
                        return;
                    }
                    Intent intentMain = new Intent(Intent.ACTION_MAIN);
                    final String packageName = appInfo.getAppPackageName();

                    if (!packageName.equals(context.getPackageName())) {
                        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ComponentName comp = new ComponentName(appInfo.getAppPackageName(), appInfo.getAppMainClassName());
                    intentMain.setComponent(comp);
                    context.startActivity(intentMain);
                }
            });

        }

        // Invisible rather than gone, so the cell keeps its slot in the grid.
        if (dragPosition == position) {
            cell.setVisibility(View.INVISIBLE);
        }

        if (position == hiddenPosition) {
            cell.setVisibility(View.INVISIBLE);
        }

        // Cells below position 5 in landscape or below 3 in portrait get the top inset from
        // dimensions, and later cells get none; landscape also adds 20 px side padding. Other
        // orientations keep the layout's own padding.
        int deviceOrientation = this.context.getResources().getConfiguration().orientation;

        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position < 5) {
                cell.setPadding(20, context.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 20, 0);
            } else {
                cell.setPadding(20, 0, 20, 0);
            }
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (position < 3) {
                cell.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 0, 0);
            } else {
                cell.setPadding(0, 0, 0, 0);
            }
        }

        return cell;
    }
}
