/*
 * Completes a drop onto a desktop item. It turns the hovered item into a folder if needed, appends
 * a copy of the dragged item, removes the dragged item from the desktop list and opens the folder
 * panel in drag mode. It reads and then clears the adapter's hoverPosition and dragPosition, so it
 * runs after FolderHintBlinker posts it and does nothing once hover is back to -1. It also sets
 * host flags marking the folder and the desktop as modified.
 */
package app.helper;

import android.view.View;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

import java.util.ArrayList;
import java.util.List;

/** Moves the dragged item into the hovered item's folder and opens that folder. */
public final class FolderMergeRunnable implements Runnable {

    public final KidDesktopAdapter adapter;

    public FolderMergeRunnable(KidDesktopAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // A hover of -1 means no target is under the drag, or this merge has already run, so the
        // run is skipped.
        if (adapter.hoverPosition > -1) {
            adapter.host.folderModified = true;
            adapter.host.desktopModified = true;
            adapter.host.desktopGridView.isDragging = false;
            List<FolderAppInfo> storedInfos = new ArrayList<>();
            // The hovered item's list grows in place. storedInfos is built alongside it
            // and becomes the item's stored list. When the entry list is null, a new one is used
            // and existing infos are not copied over.
            List<FolderAppInfo> hoveredInfos = ((KidHomeAppInfo) adapter.items.get(adapter.hoverPosition)).data.getInfoList();
            List<String> entryList = ((KidHomeAppInfo) adapter.items.get(adapter.hoverPosition)).getFolderEntry().getmEntry();
            if (entryList == null) {
                entryList = new ArrayList<String>();
            } else {
                storedInfos.addAll(hoveredInfos);
            }
            // An empty info list means the hovered item is still a plain app: it is marked as a
            // folder and a copy of itself becomes the first entry, so the folder then holds the
            // hovered app first and the dragged app second.
            if (hoveredInfos.size() == 0) {
                KidHomeAppInfo appInfo = ((KidHomeAppInfo) adapter.items.get(adapter.hoverPosition));
                appInfo.setFolder(true);
                FolderAppInfo info = new FolderAppInfo();
                info.setAppName(appInfo.getAppName());
                info.setAppIconUrl(appInfo.getAppIconUrl());
                info.setAppIcon(appInfo.getAppIcon());
                info.setAppPackageName(appInfo.getAppPackageName());
                info.setAppMainClassName(appInfo.getAppMainClassName());
                info.setmEntry(appInfo.getmEntry());
                hoveredInfos.add(info);
                entryList.add(appInfo.getmEntry());
                storedInfos.add(info);
            }
            // The dragged item is copied field by field into a new FolderAppInfo, because the
            // desktop item itself is removed from the list below.
            KidHomeAppInfo appInfo = ((KidHomeAppInfo) adapter.items.get(adapter.dragPosition));
            FolderAppInfo info = new FolderAppInfo();
            info.setAppName(appInfo.getAppName());
            info.setAppIconUrl(appInfo.getAppIconUrl());
            info.setAppIcon(appInfo.getAppIcon());
            info.setAppPackageName(appInfo.getAppPackageName());
            info.setAppMainClassName(appInfo.getAppMainClassName());
            info.setmEntry(appInfo.getmEntry());
            hoveredInfos.add(info);
            entryList.add(appInfo.getmEntry());
            storedInfos.add(info);
            adapter.host.folderGridView.setListSize(hoveredInfos.size());
            // Removing the dragged item shifts each later index down by one. Example: dragging
            // from 2 onto hover 5 leaves the folder at index 4, while dragging from 5 onto hover 2
            // leaves it at 2.
            adapter.items.remove(adapter.dragPosition);

            if (adapter.dragPosition > adapter.hoverPosition) {
                adapter.host.openFolderPosition = adapter.hoverPosition;
            } else {
                adapter.host.openFolderPosition = adapter.hoverPosition - 1;
            }

            ((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).data.setInfoList(storedInfos);
            ((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).getFolderEntry().setmEntry(entryList);
            ((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).setMd5(AppListHelper.md5Hex(((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).data.toString()));

            // By now the item at openFolderPosition holds the grown lists and an md5 of its data's
            // string form. It is opened with isDrag true, and then the desktop views are hidden
            // and the folder layout is shown.
            adapter.openFolder(((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).data,
                    true);
            adapter.host.desktopGridView.setVisibility(View.GONE);
            adapter.host.desktopPanel.setVisibility(View.GONE);
            adapter.host.folderLayout.setVisibility(View.VISIBLE);

            // The name box takes the adapter's folderName, which getView last set for a folder
            // cell, when the opened item has a folder name and folderName is not empty; otherwise
            // it is blanked and shows the untitled hint.
            if (((KidHomeAppInfo) adapter.items.get(adapter.host.openFolderPosition)).getAppFolderName() != null && !"".equals(adapter.folderName)) {
                adapter.host.folderNameEdit.setText(adapter.folderName);
            }else {
                adapter.host.folderNameEdit.setText("");
                adapter.host.folderNameEdit.setHint(adapter.host.getString(R.string.untitled_folder));
            }
            // Resetting both positions to -1 stops further hover highlighting and makes a repeated
            // run a no-op.
            adapter.hoverPosition = -1;
            adapter.dragPosition = -1;
        }
    }
}
