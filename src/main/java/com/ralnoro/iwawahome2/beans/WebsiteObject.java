package com.ralnoro.iwawahome2.beans;

import java.util.HashMap;

/**
 * One website of the websites table: name, URL, thumbnail and favicon paths, the id of its
 * cloud copy, and an access status per kid id. The favicon accessors keep their callers'
 * spelling, Facicon.
 */
public class WebsiteObject {

    private String mId;
    private String mName;
    private String mUrl;
    private String mThumbnail;
    private String mFacicon;
    private String mRemoteId;
    private HashMap<String, String> mAuthKids = new HashMap<String, String>();

    public WebsiteObject() {
    }

    public WebsiteObject(String id, String name, String url, String thumbnail, String facicon,
            String remoteId) {
        mId = id;
        mName = name;
        mUrl = url;
        mThumbnail = thumbnail;
        mFacicon = facicon;
        mRemoteId = remoteId;
    }

    public HashMap<String, String> getAuthKids() {
        return mAuthKids;
    }

    public String getFacicon() {
        return mFacicon;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAuthKids(HashMap<String, String> authKids) {
        mAuthKids = authKids;
    }

    public void setFacicon(String facicon) {
        mFacicon = facicon;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
