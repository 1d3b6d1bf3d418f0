package com.ralnoro.iwawahome2.beans;

import java.util.HashMap;

/**
 * One row of the apps table: entry ("package/class"), name, icon path, whether it is a native
 * app, category and description, plus an authorization status per kid id.
 */
public class AppObject {

    private String mEntry;
    private String mName;
    private String mIcon;
    private Boolean mIsNative;
    private String mCategory;
    private String mDescription;
    private int mIfFolder;
    private HashMap<String, String> mAuthKids = new HashMap<String, String>();

    public AppObject() {
    }

    public AppObject(String entry, String name, String icon, boolean isNative,
            String category, String description, int ifFolder) {
        mEntry = entry;
        mName = name;
        mIcon = icon;
        mIsNative = isNative;
        mCategory = category;
        mDescription = description;
        mIfFolder = ifFolder;
    }

    public void addOrAlterAuthStatus(String kidId, String status) {
        mAuthKids.put(kidId, status);
    }

    /**
     * Returns the live map, so changes made by callers affect this object.
     */
    public HashMap<String, String> getAuthKids() {
        return mAuthKids;
    }

    public String getAuthStatus(String kidId) {
        return mAuthKids.get(kidId);
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEntry() {
        return mEntry;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getIfFolder() {
        return mIfFolder;
    }

    public Boolean getIsNative() {
        return mIsNative;
    }

    public String getName() {
        return mName;
    }

    public void setAuthKids(HashMap<String, String> authKids) {
        mAuthKids = authKids;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setEntry(String entry) {
        mEntry = entry;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setIsNative(Boolean isNative) {
        mIsNative = isNative;
    }

    public void setName(String name) {
        mName = name;
    }
}
