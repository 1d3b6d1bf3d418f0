/*
 * Holds frame rate and picture, preview and video sizes for a back and a front camera. Setters
 * take configuration strings: a plain integer for frame rates and "WIDTHxHEIGHT" for sizes.
 * Getters take a camera id, where 0 selects the back values and any other id selects the front
 * values. Fields start at 0 and keep their previous value when a setter gets a null or empty
 * string.
 */
package com.ralnoro.iwawahome2.beans;

import android.text.TextUtils;

public class CameraSize {

    private int frameRateBack;
    private int frameRateFront;

    private int pictureSizeWidthBack;
    private int pictureSizeHeightBack;
    private int pictureSizeWidthFront;
    private int pictureSizeHeightFront;

    private int previewSizeWidthBack;
    private int previewSizeHeightBack;
    private int previewSizeWidthFront;
    private int previewSizeHeightFront;

    private int videoSizeWidthBack;
    private int videoSizeHeightBack;
    private int videoSizeWidthFront;
    private int videoSizeHeightFront;

    /**
     * One of only two per-side getters. The others go through a camera id.
     */
    public int getFrameRateBack() {
        return frameRateBack;
    }

    /**
     * Camera id 0 selects the back values and any other id, such as 1 or -1, selects the front
     * values. The same rule holds for every id-based getter below.
     */
    public int getPictureSizeHeight(int cameraId) {
        if (cameraId == 0) {
            return pictureSizeHeightBack;
        } else {
            return pictureSizeHeightFront;
        }
    }

    public int getPictureSizeHeightBack() {
        return pictureSizeHeightBack;
    }

    public int getPictureSizeWidth(int cameraId) {
        if (cameraId == 0) {
            return pictureSizeWidthBack;
        } else {
            return pictureSizeWidthFront;
        }
    }

    public int getPreviewSizeHeight(int cameraId) {
        if (cameraId == 0) {
            return previewSizeHeightBack;
        } else {
            return previewSizeHeightFront;
        }
    }

    public int getPreviewSizeWidth(int cameraId) {
        if (cameraId == 0) {
            return previewSizeWidthBack;
        } else {
            return previewSizeWidthFront;
        }
    }

    public int getVideoSizeHeight(int cameraId) {
        if (cameraId == 0) {
            return videoSizeHeightBack;
        } else {
            return videoSizeHeightFront;
        }
    }

    public int getVideoSizeWidth(int cameraId) {
        if (cameraId == 0) {
            return videoSizeWidthBack;
        } else {
            return videoSizeWidthFront;
        }
    }

    /**
     * Returns a frame rate, not a size, with the same back/front rule.
     */
    public int getframeRate(int cameraId) {
        if (cameraId == 0) {
            return frameRateBack;
        } else {
            return frameRateFront;
        }
    }

    /**
     * A null or empty string leaves the rate as it was, 0 if never set. A non-numeric string
     * throws NumberFormatException.
     */
    public void setFrameRateBack(String frameRateBack) {
        if (!TextUtils.isEmpty(frameRateBack)) {
            this.frameRateBack = Integer.parseInt(frameRateBack);
        }
    }

    public void setFrameRateFront(String frameRateFront) {
        if (!TextUtils.isEmpty(frameRateFront)) {
            this.frameRateFront = Integer.parseInt(frameRateFront);
        }
    }

    /**
     * Splits on "x", so "1280x720" gives width 1280 and height 720. Input without an "x" throws
     * ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException. Any text
     * after a second "x" is ignored. All size setters below follow the same rules.
     */
    public void setPictureSizeBack(String pictureSize) {
        if (!TextUtils.isEmpty(pictureSize)) {
            // Width is set before height is parsed, so a bad height leaves a new width paired with
            // the old height.
            String split[] = pictureSize.split("x");
            this.pictureSizeWidthBack = Integer.parseInt(split[0]);
            this.pictureSizeHeightBack = Integer.parseInt(split[1]);
            System.out.println("setPictureSizeBack:" + this.pictureSizeWidthBack + ":" + this.pictureSizeHeightBack);
        }
    }

    public void setPictureSizeFront(String pictureSize) {
        if (!TextUtils.isEmpty(pictureSize)) {
            String split[] = pictureSize.split("x");
            this.pictureSizeWidthFront = Integer.parseInt(split[0]);
            this.pictureSizeHeightFront = Integer.parseInt(split[1]);
            System.out.println("setPictureSizeFront:" + this.pictureSizeWidthFront + ":"
                    + this.pictureSizeHeightFront);
        }
    }

    public void setPreviewSizeBack(String previewSize) {
        if (!TextUtils.isEmpty(previewSize)) {
            String split[] = previewSize.split("x");
            this.previewSizeWidthBack = Integer.parseInt(split[0]);
            this.previewSizeHeightBack = Integer.parseInt(split[1]);
            System.out.println("setPreviewSizeBack:" + this.previewSizeWidthBack + ":"
                    + this.previewSizeHeightBack);
        }
    }

    public void setPreviewSizeFront(String previewSize) {
        if (!TextUtils.isEmpty(previewSize)) {
            String split[] = previewSize.split("x");
            this.previewSizeWidthFront = Integer.parseInt(split[0]);
            this.previewSizeHeightFront = Integer.parseInt(split[1]);
            System.out.println("setPreviewSizeFront:" + this.previewSizeWidthFront + ":"
                    + this.previewSizeHeightFront);
        }
    }

    public void setVideoSizeBack(String videoSize) {
        if (!TextUtils.isEmpty(videoSize)) {
            String split[] = videoSize.split("x");
            this.videoSizeWidthBack = Integer.parseInt(split[0]);
            this.videoSizeHeightBack = Integer.parseInt(split[1]);
            System.out.println("setVideoSizeBack:" + this.videoSizeWidthBack + ":" + this.videoSizeHeightBack);
        }
    }

    public void setVideoSizeFront(String videoSize) {
        if (!TextUtils.isEmpty(videoSize)) {
            String split[] = videoSize.split("x");
            this.videoSizeWidthFront = Integer.parseInt(split[0]);
            this.videoSizeHeightFront = Integer.parseInt(split[1]);
            System.out.println("setVideoSizeFront:" + this.videoSizeWidthFront + ":" + this.videoSizeHeightFront);
        }
    }

}
