package app.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * Desktop grid adapter over KidHomeAppInfo items. hoverPosition and dragPosition track the drag.
 * Hovering a non-folder cell starts a blink, then a merge into a folder.
 */
public final class KidDesktopAdapter extends BaseAdapter implements DragCallbacks {

    public ArrayList items;

    public KidDesktopManageMenticonActivity context;
    public LayoutInflater inflater;
    public int hoverPosition;
    public int dragPosition;
    public boolean hideLastItem;
    public int hiddenPosition;
    public FolderGridAdapter folderAdapter;
    public GridView folderGrid;
    public int folderItemWidth;
    public int folderItemHeight;
    public KidDesktopManageMenticonActivity host;
    public View folderView;
    public Handler handler;
    public FolderHintBlinker hintRunnable;
    public FolderMergeRunnable mergeRunnable;
    public String folderName;
    public Bitmap iconBitmap;

    /**
     * Drops both pending steps of the hover sequence. A blink or merge that has not run yet is
     * abandoned.
     */
    public void cancelFolderCallbacks() {
        handler.removeCallbacks(hintRunnable);
        handler.removeCallbacks(mergeRunnable);
    }

    /**
     * The folder grid gets the folder's own info list, not a copy, so changes made through that
     * grid change folderAppInfoData. hiddenPosition -1 means no cell is hidden.
     */
    public void openFolder(FolderAppInfoData folderAppInfoData, boolean isDrag) {
        List<FolderAppInfo> folderappInfodatas = folderAppInfoData.getInfoList();
        FolderGridAdapter gridAdapter = new FolderGridAdapter();
        gridAdapter.hiddenPosition = -1;
        gridAdapter.context = context;
        gridAdapter.activity = context;
        gridAdapter.items = folderappInfodatas;
        gridAdapter.inflater = LayoutInflater.from(context);
        folderAdapter = gridAdapter;
        gridAdapter.isDrag = isDrag;
        host.folderGridView.setVerticalSpacing(host.getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing));
        host.folderGridView.setAdapter(folderAdapter);
        host.folderGridView.setSelector(new ColorDrawable(0));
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
        KidHomeAppInfo lastObject = (KidHomeAppInfo) items.get(oldPosition);

        if (oldPosition < newPosition) {
            for (i = oldPosition; i < newPosition; i++) {
                Collections.swap(items, i, i + 1);
            }

        } else if (oldPosition > newPosition) {
            for (i = oldPosition; i > newPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        items.set(newPosition, lastObject);
    }

    @Override
    public void mergeIntoFolder(int position, int dragPosition) {
        if (((KidHomeAppInfo) items.get(position)).isFolder()) {
            return;
        }

        FolderAppInfoData folderAppInfoData = new FolderAppInfoData(new ArrayList<FolderAppInfo>());
        List<FolderAppInfo> folderAppInfoList = new ArrayList<>();

        // getData() of the dragged item must be non-null even when it is not a folder.
        List<FolderAppInfo> foldinfoList = ((KidHomeAppInfo) items.get(dragPosition)).getData().getInfoList();
        if (foldinfoList.size() > 0) {
            KidHomeAppInfo appInfo = ((KidHomeAppInfo) items.get(position));
            FolderAppInfo mFolderAppInfo = new FolderAppInfo();
            mFolderAppInfo.setAppIconUrl(appInfo.getAppIconUrl());
            mFolderAppInfo.setAppIcon(appInfo.getAppIcon());
            mFolderAppInfo.setAppName(appInfo.getAppName());
            mFolderAppInfo.setAppPackageName(appInfo.getAppPackageName());
            mFolderAppInfo.setAppMainClassName(appInfo.getAppMainClassName());
            mFolderAppInfo.setmEntry(appInfo.getmEntry());
            ((KidHomeAppInfo) items.get(dragPosition)).getData().getInfoList().add(mFolderAppInfo);
            ((KidHomeAppInfo) items.get(dragPosition)).getFolderEntry().getmEntry().add(appInfo.getmEntry());
        } else {
            KidHomeAppInfo appinfo = ((KidHomeAppInfo) items.get(position));
            FolderAppInfo mUdriveFolderAppInfo1 = new FolderAppInfo();
            mUdriveFolderAppInfo1.setAppIconUrl(appinfo.getAppIconUrl());
            mUdriveFolderAppInfo1.setAppIcon(appinfo.getAppIcon());
            mUdriveFolderAppInfo1.setAppName(appinfo.getAppName());
            mUdriveFolderAppInfo1.setAppPackageName(appinfo.getAppPackageName());
            mUdriveFolderAppInfo1.setAppMainClassName(appinfo.getAppMainClassName());
            mUdriveFolderAppInfo1.setmEntry(appinfo.getmEntry());

            KidHomeAppInfo dragAppInfo = ((KidHomeAppInfo) items.get(dragPosition));
            dragAppInfo.setFolder(true);
            FolderAppInfo mUdriveFolderAppInfo2 = new FolderAppInfo();
            mUdriveFolderAppInfo2.setAppIconUrl(dragAppInfo.getAppIconUrl());
            mUdriveFolderAppInfo2.setAppIcon(dragAppInfo.getAppIcon());
            mUdriveFolderAppInfo2.setAppName(dragAppInfo.getAppName());
            mUdriveFolderAppInfo2.setAppPackageName(dragAppInfo.getAppPackageName());
            mUdriveFolderAppInfo2.setAppMainClassName(dragAppInfo.getAppMainClassName());
            mUdriveFolderAppInfo2.setmEntry(dragAppInfo.getmEntry());

            folderAppInfoList.add(mUdriveFolderAppInfo2);
            folderAppInfoList.add(mUdriveFolderAppInfo1);
            folderAppInfoData.setInfoList(folderAppInfoList);
            dragAppInfo.setData(folderAppInfoData);

            FolderEntry folderEntry = new FolderEntry();
            List<String> list = new ArrayList<String>();
            list.add(appinfo.getmEntry());
            list.add(dragAppInfo.getmEntry());
            folderEntry.setmEntry(list);
            dragAppInfo.setFolderEntry(folderEntry);

            // The md5 is computed only when a new folder is created, after its info list is set.
            dragAppInfo.setMd5(AppListHelper.md5Hex(folderAppInfoData.toString()));
        }
        notifyDataSetChanged();
    }

    @Override
    public void setHiddenPosition(int position) {
        // -1 also clears the one-shot last-item hiding.
        if (position == -1) {
            hideLastItem = false;
        }
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // Folders are never removed through this path.
        if (((KidHomeAppInfo) items.get(position)).isFolder()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * convertView is not reused; every call inflates a new cell. Folder cells show a preview grid,
     * app cells show an icon and name.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View name = null;

        final KidHomeAppInfo appInfo = (KidHomeAppInfo) items.get(position);
        if (appInfo.isFolder()) {
            name = View.inflate(context, R.layout.activity_kid_drag_desktop, null);
            folderGrid = (GridView) name.findViewById(R.id.vp_kid_apps);
            ImageView item_bg = (ImageView) name.findViewById(R.id.item_bg);
            TextView tv_appfoldername = (TextView) name.findViewById(R.id.tv_appfoldername);
            ImageView img = (ImageView) name.findViewById(R.id.img);

            folderName = appInfo.getAppFolderName();
            if (folderName != null && !"".equals(folderName)) {
                tv_appfoldername.setText(folderName);
            } else {
                // With no folder name, this cell's label shows the untitled folder text.
                tv_appfoldername.setText(host.getString(R.string.untitled_folder));
            }

            List<FolderAppInfo> folderappInfodatas = appInfo.data.getInfoList();

            List<FolderAppInfo> folderappInfodatas2 = new ArrayList<>();
            for (int cou = 0; cou < folderappInfodatas.size(); cou++) {
                FolderAppInfo mInfo = new FolderAppInfo();
                mInfo.setAppIconUrl(folderappInfodatas.get(cou).getAppIconUrl());
                mInfo.setAppIcon(folderappInfodatas.get(cou).getAppIcon());
                mInfo.setAppName(folderappInfodatas.get(cou).getAppName());
                mInfo.setAppPackageName(folderappInfodatas.get(cou).getAppPackageName());
                mInfo.setAppMainClassName(folderappInfodatas.get(cou).getAppMainClassName());
                mInfo.setmEntry(folderappInfodatas.get(cou).getmEntry());
                folderappInfodatas2.add(mInfo);
            }

            // Folder preview sizes are read once; 0 means not loaded yet.
            if (folderItemWidth == 0) {
                folderItemWidth = context.getResources().getDimensionPixelSize(R.dimen.folder_item_widht);
                folderItemHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_item_height);
            }
            FolderPreviewAdapter adapter = new FolderPreviewAdapter();
            adapter.items = folderappInfodatas;
            adapter.context = context;
            adapter.inflater = LayoutInflater.from(context);
            adapter.itemWidth = folderItemWidth;
            adapter.itemHeight = folderItemHeight;
            folderGrid.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.kid_folder_gridview_verticalSpacing));
            folderGrid.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.folder_gridview_verticalSpacing));
            folderGrid.setAdapter(adapter);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drag state is refreshed first so that a click ending a drag does not
                    // open the folder.
                    host.desktopGridView.refreshDragState();
                    if (host.desktopGridView.isDragging) {
                        return;
                    }
                    host.desktopGridView.setVisibility(View.GONE);
                    host.desktopPanel.setVisibility(View.GONE);
                    host.folderLayout.setVisibility(View.VISIBLE);
                    // The folder to open is recorded by position and its name is read at click
                    // time, not at bind time.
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


            // The highlight appears only when the dragged item is not a folder, so a folder is
            // never merged into another item. Removing before posting means each redraw restarts
            // the 500 ms delay instead of stacking runs.
            if (position == hoverPosition && !((KidHomeAppInfo) items.get(dragPosition)).isFolder()) {
                folderGrid.setBackgroundResource(R.drawable.ic_et_wenjianjia_qu);
                tv_appfoldername.setVisibility(View.INVISIBLE);
                item_bg.setVisibility(View.VISIBLE);
                folderView = name;
                handler.removeCallbacks(hintRunnable);
                handler.postDelayed(hintRunnable, 500);
            }


        } else {
            name = inflater.inflate(R.layout.folder_grid_item, null);
            ImageView item_bg = (ImageView) name.findViewById(R.id.item_bg);
            ImageView vp_kid_apps = (ImageView) name.findViewById(R.id.vp_kid_apps);
            TextView item_text = (TextView) name.findViewById(R.id.item_text);

            // Without a drawable, the icon is loaded from assets using getAppIconUrl as the asset
            // path.
            if (appInfo.getAppIcon() == null) {
                InputStream inputStream = null;
                String bitmappath = appInfo.getAppIconUrl();
                Resources resources = host.getResources();
                AssetManager am = resources.getAssets();
                iconBitmap = null;
                try {
                    inputStream = am.open(bitmappath);
                    iconBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (iconBitmap != null) {
                    // Width and height are the bitmap's own, so the size is unchanged.
                    Bitmap iconCrop = Bitmap.createScaledBitmap(iconBitmap, iconBitmap.getWidth(), iconBitmap.getHeight(), false);
                    vp_kid_apps.setImageBitmap(iconCrop);
                }
            } else {
                vp_kid_apps.setImageDrawable(((KidHomeAppInfo) items.get(position)).getAppIcon());
            }

            item_text.setText(((KidHomeAppInfo) items.get(position)).getAppName());

            if (position == hoverPosition && !((KidHomeAppInfo) items.get(dragPosition)).isFolder()) {
                item_bg.setVisibility(View.VISIBLE);
                folderView = name;
                handler.removeCallbacks(hintRunnable);
                handler.postDelayed(hintRunnable, 500);
                item_text.setVisibility(View.INVISIBLE);
            }
            // hideLastItem is one-shot: it is cleared as soon as the last cell has been drawn
            // hidden.
            if (hideLastItem && position == items.size() - 1) {
                name.setVisibility(View.INVISIBLE);
                hideLastItem = false;
            }

            vp_kid_apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    host.desktopGridView.refreshDragState();
                    if (host.desktopGridView.isDragging) {
                        return;
                    }
                    // A second tap in quick succession is ignored so the app is not launched
                    // twice.
                    if (AppUtils.isDoubleClick()) {
                        return;
                    }
                    Intent intentMain = new Intent(Intent.ACTION_MAIN);
                    final KidHomeAppInfo appinfos = appInfo;
                    final String pn1 = appinfos.getAppPackageName();

                    // Launching this app's own package skips the launcher category and new-task
                    // flags, so it starts in the current task.
                    if (!pn1.equals(context.getPackageName())) {
                        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ComponentName comp = new ComponentName(appinfos.getAppPackageName(), appinfos.getAppMainClassName());
                    intentMain.setComponent(comp);
                    context.startActivity(intentMain);
                }
            });

        }

        // The dragged cell and the hidden cell stay invisible but keep their place in the grid.
        if (dragPosition == position) {
            name.setVisibility(View.INVISIBLE);
        }

        if (position == hiddenPosition) {
            name.setVisibility(View.INVISIBLE);
        }

        int deviceOrientation = this.context.getResources().getConfiguration().orientation;

        // Extra top padding goes to the first 5 cells in landscape and the first 3 in portrait.
        // The 20 px side padding is raw pixels.
        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position < 5) {
                name.setPadding(20, context.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 20, 0);
            } else {
                name.setPadding(20, 0, 20, 0);
            }
        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (position < 3) {
                name.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.kid_applayout_top), 0, 0);
            } else {
                name.setPadding(0, 0, 0, 0);
            }
        }

        return name;
    }
}
