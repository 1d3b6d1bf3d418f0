package com.ralnoro.zalvovex.iwawainstant.bean;

import java.io.Serializable;

/**
 * One instant game of a channel list, as the instant API sends it.
 */
public class AppBean implements Serializable {
    private String packageName;
    private String title;
    private String icon;
    private String screenOrientation;
    private String accountAuth;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public String getAccountAuth() {
        return accountAuth;
    }
}
