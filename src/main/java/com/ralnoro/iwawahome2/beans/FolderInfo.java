package com.ralnoro.iwawahome2.beans;

/**
 * One row of the folder menu: the folder's name, its icon URL and its position.
 */
public class FolderInfo {

    private String mAppName;
    private String mAppIconUrl;
    private int mIndex;

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setAppIconUrl(String appIconUrl) {
        mAppIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
