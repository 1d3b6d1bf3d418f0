package com.ralnoro.iwawahome2.ui.widget;

import app.config.xml.ZalvovexHomeApplication;

import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

import java.util.ArrayList;
import java.util.List;

/** The changes the folder panel makes to the home list (ZalvovexHomeApplication.pendingItems). */
public final class FolderEdits {
    private FolderEdits() {
    }

    /** Puts the app into the folder at folderIndex (adds it to its entries and its app list). */
    public static void addToFolder(KidHomeAppInfo folder, FolderAppInfo app) {
        if (folder.getFolderEntry() == null) {
            folder.setFolderEntry(new FolderEntry());
        }
        if (folder.getFolderEntry().getmEntry() == null) {
            folder.getFolderEntry().setmEntry(new ArrayList<>());
        }
        if (folder.getData() == null) {
            folder.setData(new FolderAppInfoData(new ArrayList<>()));
        }
        folder.getFolderEntry().getmEntry().add(app.getmEntry());
        folder.getData().getInfoList().add(app);
    }

    /** Takes the app with this entry out of the folder; returns it, or null when it is not there. */
    public static FolderAppInfo removeFromFolder(KidHomeAppInfo folder, String entry) {
        if (folder.getFolderEntry() != null && folder.getFolderEntry().getmEntry() != null) {
            folder.getFolderEntry().getmEntry().remove(entry);
        }
        List<FolderAppInfo> apps = folder.getData().getInfoList();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getmEntry().equals(entry)) {
                return apps.remove(i);
            }
        }
        return null;
    }

    /** A new folder named name holding the app, in place of the app at position. */
    public static void makeFolder(int position, String name) {
        KidHomeAppInfo app = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position);
        KidHomeAppInfo folder = AppFolderLayout.toKidHomeAppInfo(new FolderAppInfo());
        folder.setFolder(true);
        folder.setAppName(name);
        folder.setAppFolderName(name);
        folder.setmEntry(name);
        // The default folder icon, as HomeAppAdapter gives a folder without one.
        folder.setAppIconUrl("frame/skin_default/ic_folder.png");
        addToFolder(folder, AppFolderLayout.toFolderAppInfo(app));
        ZalvovexHomeApplication.pendingItems.set(position, folder);
    }
}
