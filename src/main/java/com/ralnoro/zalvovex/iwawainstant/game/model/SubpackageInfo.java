package com.ralnoro.zalvovex.iwawainstant.game.model;

/**
 * A subpackage as the API describes it: where its zip is downloaded from.
 */
public class SubpackageInfo {
    private String name;
    private String packageName;
    private String downloadUrl;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
