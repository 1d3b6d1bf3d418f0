package com.ralnoro.iwawahome2.beans.custom;

import java.util.List;

/**
 * The custom avatars of the configuration: image holds the image file paths and image_file the
 * same paths as "file://" URIs. The bean is stored as JSON, so field names are JSON keys.
 */
public class AvatarsBean {

    private List<String> image;
    private List<String> image_file;

    public List<String> getImage() {
        return image;
    }

    public List<String> getImageFile() {
        return image_file;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public void setImage_file(List<String> image_file) {
        this.image_file = image_file;
    }
}
