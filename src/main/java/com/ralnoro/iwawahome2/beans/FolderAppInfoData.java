package com.ralnoro.iwawahome2.beans;

import java.util.List;

/**
 * The apps of one desktop folder. toString is left as Object's, so two folders with the same
 * apps still differ; callers hash it into the folder's md5 key.
 */
public class FolderAppInfoData {

    private List<FolderAppInfo> mInfoList;

    public FolderAppInfoData(List<FolderAppInfo> infoList) {
        mInfoList = infoList;
    }

    /**
     * Returns the live list, so changes made by callers affect this folder.
     */
    public List<FolderAppInfo> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<FolderAppInfo> infoList) {
        mInfoList = infoList;
    }
}
