package com.ralnoro.iwawahome2.realtime.models;

/**
 * A website in the cloud (families/{uid}/websites/{id}). Firestore maps it through the
 * no-argument constructor and the accessors.
 */
public class RemoteWebsite {

    private String id;
    private String name;
    private String url;

    public RemoteWebsite() {
    }

    public RemoteWebsite(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
