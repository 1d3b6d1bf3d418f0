package com.ralnoro.iwawahome2.beans;

/**
 * One playlist a kid watched, from the kid_tv_usage_history table: listId is the playlist id,
 * nums its item count and name its title. time is epoch milliseconds as text.
 */
public class KidTVRecently {

    private int mId;
    private String mKidId;
    private String mListId;
    private String mThumbnailsUrl;
    private int mNums;
    private String mName;
    private String mTime;

    public KidTVRecently() {
    }

    public KidTVRecently(int id, String kidId, String listId, String thumbnailsUrl, int nums,
            String name, String time) {
        mId = id;
        mKidId = kidId;
        mListId = listId;
        mThumbnailsUrl = thumbnailsUrl;
        mNums = nums;
        mName = name;
        mTime = time;
    }

    public int getId() {
        return mId;
    }

    public String getKidId() {
        return mKidId;
    }

    public String getListId() {
        return mListId;
    }

    public String getName() {
        return mName;
    }

    public int getNums() {
        return mNums;
    }

    public String getThumbnailsUrl() {
        return mThumbnailsUrl;
    }

    public String getTime() {
        return mTime;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setKidId(String kidId) {
        mKidId = kidId;
    }

    public void setListId(String listId) {
        mListId = listId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNums(int nums) {
        mNums = nums;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        mThumbnailsUrl = thumbnailsUrl;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
