package com.ralnoro.iwawahome2.beans;

/**
 * The category a package is filed under by default. The getter keeps its callers' spelling,
 * getPackagetName.
 */
public class DefaultAppCategory {

    private String mPackageName;
    private String mCategory;

    public DefaultAppCategory(String packageName, String category) {
        mPackageName = packageName;
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPackagetName() {
        return mPackageName;
    }
}
