package com.ralnoro.iwawahome2.beans;

/**
 * One photo or video of a gallery folder. uri is a content URI on API 29+ and the file path
 * below; path is the resolved file path of a video and null for an image. dateAdded is in
 * seconds, and dataFormat holds it formatted for display.
 */
public class GalleryInfo {

    private String mName;
    private String mUri;
    private String mPath;
    private String mBucketId;
    private int mDateAdded;
    private Boolean mIsVideo;
    private String mDataFormat;

    public GalleryInfo(String name, String uri, String path, String bucketId, int dateAdded,
            Boolean isVideo) {
        mName = name;
        mUri = uri;
        mPath = path;
        mBucketId = bucketId;
        mDateAdded = dateAdded;
        mIsVideo = isVideo;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public String getDataFormat() {
        return mDataFormat;
    }

    public int getDateAdded() {
        return mDateAdded;
    }

    public Boolean getIsVideo() {
        return mIsVideo;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getUri() {
        return mUri;
    }

    public void setDataFormat(String dataFormat) {
        mDataFormat = dataFormat;
    }
}
