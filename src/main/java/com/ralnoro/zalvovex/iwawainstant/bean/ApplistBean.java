package com.ralnoro.zalvovex.iwawainstant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One category (app list) of a channel's home page with its first games.
 */
public class ApplistBean implements Serializable {
    private String id;
    private String title;
    private List<AppBean> applistItems;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<AppBean> getApplistItems() {
        return applistItems;
    }
}
