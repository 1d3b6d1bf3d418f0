package com.ralnoro.iwawahome2.realtime.models;

import java.util.HashMap;

/**
 * A family document (families/{owner uid}): its owner, name, picture URL and parents, a map of
 * parent uid to true (ProfileUpdateReceiver queries it). Firestore maps it through the no-argument constructor and the accessors.
 */
public class Family {

    private String owner;
    private String name;
    private String avatarUrl;
    private HashMap<String, Object> parents;

    public Family() {
    }

    public Family(String owner, String name, String avatarUrl, HashMap<String, Object> parents) {
        this.owner = owner;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.parents = parents;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public HashMap<String, Object> getParents() {
        return parents;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setParents(HashMap<String, Object> parents) {
        this.parents = parents;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
