package com.ralnoro.iwawahome2.beans;

/**
 * One item of a kid's desktop: an app (the fields of a folder's app), or a folder whose apps are in
 * data and whose entries are in folderEntry. md5 keys a folder's row in kid_apps_drag.
 */
public class KidHomeAppInfo extends FolderAppInfo {

    public FolderAppInfoData data;

    private String mAppFolderName;
    private boolean mFolder;
    private boolean mAppGroup;
    private String mAppType;
    private String mMd5;
    private FolderEntry mFolderEntry;

    public String getAppFolderName() {
        return mAppFolderName;
    }

    public FolderAppInfoData getData() {
        return data;
    }

    public FolderEntry getFolderEntry() {
        return mFolderEntry;
    }

    public String getMd5() {
        return mMd5;
    }

    public boolean isFolder() {
        return mFolder;
    }

    public void setAppFolderName(String appFolderName) {
        mAppFolderName = appFolderName;
    }

    public void setAppGroup(boolean appGroup) {
        mAppGroup = appGroup;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public void setData(FolderAppInfoData data) {
        this.data = data;
    }

    public void setFolder(boolean folder) {
        mFolder = folder;
    }

    public void setFolderEntry(FolderEntry folderEntry) {
        mFolderEntry = folderEntry;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }
}
