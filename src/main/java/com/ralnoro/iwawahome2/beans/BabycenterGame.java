package com.ralnoro.iwawahome2.beans;

/**
 * A game the kid plays often in the baby center: package, icon and the version and SDK bounds
 * of its installed build.
 */
public class BabycenterGame {

    private String mPackageName;
    private String mIconUrl;
    private int mVersionCode;
    private String mVersionName;
    private int mMinSdkVersion;
    private int mMaxSdkVersion;
    private int mTargetSdkVersion;

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getMaxSdkVersion() {
        return mMaxSdkVersion;
    }

    public int getMinSdkVersion() {
        return mMinSdkVersion;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getTargetSdkVersion() {
        return mTargetSdkVersion;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setMaxSdkVersion(int maxSdkVersion) {
        mMaxSdkVersion = maxSdkVersion;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        mMinSdkVersion = minSdkVersion;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        mTargetSdkVersion = targetSdkVersion;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }
}
