package com.ralnoro.iwawahome2.beans.custom;

/**
 * A theme's preview screenshots: image_path is their folder, ending in "/". The bean is
 * stored as JSON, so field names are JSON keys.
 */
public class ScreenshotBean {

    private String image_path;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
