/*
 * Describes one media bucket, such as a folder of images or videos, with its ids, display name,
 * path, a media-type bit set, an item count and data about its newest file. It also keeps a map
 * from kid folder to authorisation status. It can be passed as a Parcelable, but only ids, name,
 * path, path type, count and type cross the parcel. The auth map, last-file fields and video path
 * arrive empty, null or 0 on the other side.
 */
package com.ralnoro.iwawahome2.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class MediaObject implements Parcelable {

    private String mId;
    private String mBucketId;
    private String mBucketDisplayName;
    private String mPath;
    private String mPathType;
    /**
     * Keyed by kid folder, valued by a status string. Starts empty, including for parcel-built
     * objects, since the initializer runs in every constructor.
     */
    private HashMap<String, String> mAuthKids = new HashMap<String, String>();
    private int mMediaType;
    private int mMediaCount;
    private String mLastFilePath;
    private int mLastFileAddTime;
    /**
     * Boxed, so it stays null until set, rather than false.
     */
    private Boolean mIsLastFileVideo;

    private String mLastFileVideoPath;

    public MediaObject() {
    }

    /**
     * The media type is not a parameter and starts at 0, and the video path stays null. Callers
     * add type bits with setMediaType.
     */
    public MediaObject(String id, String bucketId, String bucketDisplayName,
            String path, String pathType, int addTime,
            String lastFilePathPath, Boolean isVideo, int count) {
        mId = id;
        mBucketId = bucketId;
        mBucketDisplayName = bucketDisplayName;
        mPath = path;
        mPathType = pathType;
        mLastFileAddTime = addTime;
        mLastFilePath = lastFilePathPath;
        mMediaCount = count;
        mIsLastFileVideo = isVideo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
     * one method without the other corrupts every following value.
     */
    private MediaObject(Parcel in) {
        mId = in.readString();
        mBucketId = in.readString();
        mBucketDisplayName = in.readString();
        mPath = in.readString();
        mPathType = in.readString();
        mMediaCount = in.readInt();
        mMediaType = in.readInt();
    }

    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    /**
     * Unlike subMediaCount and decMediaCount, this does not clamp, so a negative num can drive the
     * count below 0.
     */
    public void addMediaCount(int num) {
        mMediaCount += num;
    }

    public void addOrAlterAuthStatus(String kidFolder, String status) {
        mAuthKids.put(kidFolder, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stops at 0, so decrementing an empty bucket leaves it at 0.
     */
    public void decMediaCount() {
        if (mMediaCount > 0) {
            mMediaCount--;
        }
    }

    /**
     * Returns the live map, so changes made by the caller alter this object.
     */
    public HashMap<String, String> getAuthKids() {
        return mAuthKids;
    }

    public String getAuthStatus(String kidFolder) {
        return mAuthKids.get(kidFolder);
    }

    public String getBucketDisplayName() {
        return mBucketDisplayName;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public String getId() {
        return mId;
    }

    public Boolean getIsLastFileVideo() {
        return mIsLastFileVideo;
    }

    public String getLastFileVideoPath() {
        return mLastFileVideoPath;
    }

    public int getMediaCount() {
        return mMediaCount;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public String getPath() {
        return mPath;
    }

    public String getPathType() {
        return mPathType;
    }

    public int getmLastFileAddTime() {
        return mLastFileAddTime;
    }

    public String getmLastFilePath() {
        return mLastFilePath;
    }

    public void incMediaCount() {
        mMediaCount++;
    }

    /**
     * Clears the media type bits, so the next setMediaType starts from 0.
     */
    public void resetMediaType() {
        mMediaType = 0;
    }

    /**
     * Replaces the map reference instead of copying it. A null map makes later status lookups and
     * updates throw NullPointerException.
     */
    public void setAuthKids(HashMap<String, String> authKids) {
        mAuthKids = authKids;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        mBucketDisplayName = bucketDisplayName;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsLastFileVideo(Boolean isVideo) {
        mIsLastFileVideo = isVideo;
    }

    public void setLastFileVideoPath(String lastFilePath) {
        mLastFileVideoPath = lastFilePath;
    }

    public void setMediaCount(int mediaCount) {
        mMediaCount = mediaCount;
    }

    /**
     * ORs the bits in rather than replacing them. For example, 1 followed by setMediaType(2) gives
     * 3, and clearing needs resetMediaType.
     */
    public void setMediaType(int type) {
        mMediaType = type | mMediaType;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setPathType(String pathType) {
        mPathType = pathType;
    }

    public void setmLastFileAddTime(int lastFileAddTime) {
        mLastFileAddTime = lastFileAddTime;
    }

    public void setmLastFilePath(String lastFilePath) {
        mLastFilePath = lastFilePath;
    }

    /**
     * Clamps at 0. For example, a count of 3 minus 5 gives 0.
     */
    public void subMediaCount(int num) {
        mMediaCount -= num;
        if (mMediaCount < 0) {
            mMediaCount = 0;
        }
    }

    /**
     * Writes only seven fields. The auth map, last file path, add time, video flag and video path
     * are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mBucketId);
        dest.writeString(mBucketDisplayName);
        dest.writeString(mPath);
        dest.writeString(mPathType);
        dest.writeInt(mMediaCount);
        dest.writeInt(mMediaType);
    }
}
