/*
 * Serializable metadata for one downloadable package. It holds the package's identity and version,
 * its icon and download URLs, the age range and product fields, a checksum, the file size, the
 * release date and the SDK bounds, plus two display values. fastjson reads and writes it through
 * the bean accessors. The only renamed property is packageName, which maps to the JSON key
 * "package". Being Serializable, an instance can be put into a Bundle or an Intent extra as a
 * whole.
 */
package com.ralnoro.zalvovex.iwawagames.download;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private String packageName;
    private String name;
    /**
     * Numeric fields default to 0 when the JSON lacks them, so a missing version code or age bound
     * looks the same as 0.
     */
    private int versionCode;
    private String versionName;
    private String iconUrl;
    private String downloadUrl;
    private int minAge;
    private int maxAge;
    private String category;
    private String productType;
    private String productID;
    private String productPack;
    private String md5;
    /**
     * A long, so sizes above 2 GB fit.
     */
    private long fileSize;
    private String releaseDate;

    /**
     * The SDK bounds are flat properties here, while GameInfo nests the same three values in
     * UsesSdk under "uses_sdk".
     */
    private int minSdkVersion;
    private int maxSdkVersion;
    private int targetSdkVersion;

    /**
     * These two values have no special mapping. fastjson fills them only from keys of the same
     * names, and otherwise they stay 0.
     */
    private int viewType;
    private int iconId;

    /**
     * The annotation is needed on both the getter and the setter. Without the setter's annotation,
     * parsing would look for a "packageName" key and leave this field null.
     */
    @JSONField(name = "package")
    public String getPackageName() {
        return packageName;
    }

    @JSONField(name = "package")
    public void setPackageName(String pkg) {
        this.packageName = pkg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public int getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public void setMaxSdkVersion(int maxSdkVersion) {
        this.maxSdkVersion = maxSdkVersion;
    }

    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductPack() {
        return productPack;
    }

    public void setProductPack(String productPack) {
        this.productPack = productPack;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
