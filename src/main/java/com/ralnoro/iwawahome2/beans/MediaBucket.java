package com.ralnoro.iwawahome2.beans;

/**
 * A media folder as stored in the media table: a MediaObject with the folder's original name and
 * the path text shown to the parent. bucketDisplayName may be renamed; bucketOriginalName keeps
 * the folder's own name.
 */
public class MediaBucket extends MediaObject {

    private String mBucketOriginalName;
    private String mPathShow;

    public MediaBucket() {
    }

    public MediaBucket(String id, String bucketId, String bucketDisplayName,
            String bucketOriginalName, String path, String pathType, int count) {
        super(id, bucketId, bucketDisplayName, path, pathType, 0, null, null, count);
        mBucketOriginalName = bucketOriginalName;
    }

    public String getBucketOriginalName() {
        return mBucketOriginalName;
    }

    public String getPathShow() {
        return mPathShow;
    }

    public void setBucketOriginalName(String bucketOriginalName) {
        mBucketOriginalName = bucketOriginalName;
    }

    public void setPathShow(String pathShow) {
        mPathShow = pathShow;
    }
}
