package com.ralnoro.iwawahome2.beans.custom;

/**
 * A theme's frame images: image_path is their folder, ending in "/". The bean is stored as
 * JSON, so field names are JSON keys.
 */
public class FrameBean {

    private String image_path;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
