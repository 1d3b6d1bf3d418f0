package com.ralnoro.iwawahome2.beans;

/**
 * One app of the default desktop: its entry ("package/class"), icon path, whether it is a
 * folder (1) or not (0), and the index of its name in the default app name list.
 */
public class ZalvovexDefaultApp {

    private String mEntry;
    private String mImgUrl;
    private int mIsFolder;
    private int mIndex;

    public String getEntry() {
        return mEntry;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getIsFolder() {
        return mIsFolder;
    }

    public void setEntry(String entry) {
        mEntry = entry;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setIsFolder(int isFolder) {
        mIsFolder = isFolder;
    }
}
