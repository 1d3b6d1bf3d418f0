/*
 * Serializable group of download entries with three descriptive strings: a category value, an icon
 * URL and a display name. Every setter stores the given reference, the list included, without
 * copying it. Changes made through the list returned by getApps therefore show up for anything
 * else that holds the same list.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;

import java.io.Serializable;
import java.util.List;

public  class CategoryAppsBean implements Serializable{
    private String category;
    private String iconUrl;
    private String name;
    private List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> getApps() {
        return apps;
    }

    public void setApps(List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps) {
        this.apps = apps;
    }
}
