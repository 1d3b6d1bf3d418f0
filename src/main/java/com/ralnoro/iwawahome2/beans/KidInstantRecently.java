package com.ralnoro.iwawahome2.beans;

/**
 * One instant game a kid played on a channel, newest first in the kid_instant_usage_history
 * table. time is stored as text.
 */
public class KidInstantRecently {

    private int mId;
    private String mKidId;
    private String mGamePackagename;
    private String mThumbnailsUrl;
    private String mName;
    private String mTime;
    private String mScreenOrientation;
    private String mChannelId;
    private String mAccountAuth;

    public KidInstantRecently() {
    }

    public KidInstantRecently(int id, String kidId, String gamePackagename, String thumbnailsUrl,
            String name, String time, String screenOrientation, String channelId,
            String accountAuth) {
        mId = id;
        mKidId = kidId;
        mGamePackagename = gamePackagename;
        mThumbnailsUrl = thumbnailsUrl;
        mName = name;
        mTime = time;
        mScreenOrientation = screenOrientation;
        mChannelId = channelId;
        mAccountAuth = accountAuth;
    }

    public String getAccountAuth() {
        return mAccountAuth;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getGamePackagename() {
        return mGamePackagename;
    }

    public int getId() {
        return mId;
    }

    public String getKidId() {
        return mKidId;
    }

    public String getName() {
        return mName;
    }

    public String getScreenOrientation() {
        return mScreenOrientation;
    }

    public String getThumbnailsUrl() {
        return mThumbnailsUrl;
    }

    public String getTime() {
        return mTime;
    }

    public void setAccountAuth(String accountAuth) {
        mAccountAuth = accountAuth;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setGamePackagename(String gamePackagename) {
        mGamePackagename = gamePackagename;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setKidId(String kidId) {
        mKidId = kidId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setScreenOrientation(String screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        mThumbnailsUrl = thumbnailsUrl;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
