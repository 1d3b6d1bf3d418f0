package com.ralnoro.iwawahome2.beans.custom;

/**
 * A theme's background images: image_path is their folder (ending in "/") and image_default
 * the default image. The bean is stored as JSON, so field names are JSON keys.
 */
public class BgBean {

    private String image_path;
    private String image_default;

    public String getImage_default() {
        return image_default;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_default(String image_default) {
        this.image_default = image_default;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
