package com.ralnoro.iwawahome2.beans;

import java.io.Serializable;

/**
 * Serializable holder for a start page's screen orientation and its landscape and portrait
 * image files. It declares no serialVersionUID, so the default computed one applies and changes
 * whenever the fields change.
 */
public class StartPageInfo implements Serializable {
    private String screenOrientation;
    private String landscapeImageFile;
    private String portraitImageFile;

    public StartPageInfo(String screenOrientation, String landscapeImageFile, String portraitImageFile) {
        super();
        this.screenOrientation = screenOrientation;
        this.landscapeImageFile = landscapeImageFile;
        this.portraitImageFile = portraitImageFile;
    }

    public StartPageInfo() {
        super();
    }

    public String getLandscapeImageFile() {
        return landscapeImageFile;
    }

    public String getPortraitImageFile() {
        return portraitImageFile;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setLandscapeImageFile(String landscapeImageFile) {
        this.landscapeImageFile = landscapeImageFile;
    }

    public void setPortraitImageFile(String portraitImageFile) {
        this.portraitImageFile = portraitImageFile;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

}
