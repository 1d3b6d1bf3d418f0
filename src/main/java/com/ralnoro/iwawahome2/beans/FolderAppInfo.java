package com.ralnoro.iwawahome2.beans;

import android.graphics.drawable.Drawable;

/**
 * One app inside a desktop folder: name, icon (URL and loaded drawable), package, main class and
 * the "package/class" entry.
 */
public class FolderAppInfo {

    private String mAppName;
    private String mAppIconUrl;
    private Drawable mAppIcon;
    private String mAppPackageName;
    private String mAppMainClassName;
    private String mEntry;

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

    public String getmEntry() {
        return mEntry;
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

    public void setmEntry(String entry) {
        mEntry = entry;
    }
}
