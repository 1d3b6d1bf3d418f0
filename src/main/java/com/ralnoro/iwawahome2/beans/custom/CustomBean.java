package com.ralnoro.iwawahome2.beans.custom;

import com.ralnoro.iwawahome2.beans.StartPageInfo;

/**
 * The custom section of the configuration: start page, login background, avatars and desktop
 * themes. It is kept as JSON in the "counstom_json" preference, so field names are JSON keys.
 */
public class CustomBean {

    private StartPageInfo startPageInfo;
    private LoginBean login;
    private AvatarsBean avatars;
    private DesktopBean desktop;

    public AvatarsBean getAvatars() {
        return avatars;
    }

    public DesktopBean getDesktop() {
        return desktop;
    }

    public LoginBean getLogin() {
        return login;
    }

    public StartPageInfo getStartPageInfo() {
        return startPageInfo;
    }

    public void setAvatars(AvatarsBean avatars) {
        this.avatars = avatars;
    }

    public void setDesktop(DesktopBean desktop) {
        this.desktop = desktop;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    public void setStartPageInfo(StartPageInfo startPageInfo) {
        this.startPageInfo = startPageInfo;
    }
}
