package com.ralnoro.zalvovex.iwawainstant.bean;

import java.util.List;

/**
 * A channel's home page: its categories in order.
 */
public class ChannelSectionsBean {
    private List<ApplistBean> sections;

    public List<ApplistBean> getSections() {
        return sections;
    }
}
