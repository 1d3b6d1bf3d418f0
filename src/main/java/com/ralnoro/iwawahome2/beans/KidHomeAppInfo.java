package com.ralnoro.iwawahome2.beans;

import android.graphics.drawable.Drawable;

/**
 * One item of a kid's desktop: an app, or a folder whose apps are in data and whose entries are
 * in folderEntry. md5 keys a folder's row in kid_apps_drag.
 */
public class KidHomeAppInfo {

    public FolderAppInfoData data;

    private String mAppName;
    private String mAppIconUrl;
    private Drawable mAppIcon;
    private String mAppPackageName;
    private String mAppMainClassName;
    private String mEntry;
    private String mAppFolderName;
    private boolean mFolder;
    private boolean mAppGroup;
    private String mAppType;
    private String mMd5;
    private FolderEntry mFolderEntry;

    public String getAppFolderName() {
        return mAppFolderName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppMainClassName() {
        return mAppMainClassName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppPackageName() {
        return mAppPackageName;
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

    public String getmEntry() {
        return mEntry;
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

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public void setAppIconUrl(String appIconUrl) {
        mAppIconUrl = appIconUrl;
    }

    public void setAppMainClassName(String appMainClassName) {
        mAppMainClassName = appMainClassName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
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

    public void setmEntry(String entry) {
        mEntry = entry;
    }
}
