package com.ralnoro.zalvovex.iwawainstant.game.model;

/**
 * An instant game as the API describes it: what GameLaunchUI shows while it downloads the game's package.
 */
public class GameInfo {
    private String packageName;
    private String title;
    private String iconUrl;
    private String downloadUrl;
    private int versionCode;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
