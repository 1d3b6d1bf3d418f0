package com.ralnoro.iwawahome2.beans;

/**
 * A URL a kid opened in the browser, with its page title and last access time (epoch
 * milliseconds), from the url_suggestions table.
 */
public class UrlSuggestion {

    private String mUrl;
    private String mTitle;
    private String mKidId;
    private Long mLastAccessTime;

    public String getKidId() {
        return mKidId;
    }

    public Long getLastAccessTime() {
        return mLastAccessTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setKidId(String kidId) {
        mKidId = kidId;
    }

    public void setLastAccessTime(Long lastAccessTime) {
        mLastAccessTime = lastAccessTime;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
