package com.ralnoro.iwawahome2.realtime.models;

import java.util.HashMap;

/**
 * A family document (families/{owner uid}): its owner, name, picture URL and members, a map of
 * member uid to true. Firestore maps it through the no-argument constructor and the accessors.
 */
public class Family {

    private String owner;
    private String name;
    private String avatarUrl;
    private HashMap<String, Object> members;

    public Family() {
    }

    public Family(String owner, String name, String avatarUrl, HashMap<String, Object> members) {
        this.owner = owner;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.members = members;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public HashMap<String, Object> getMembers() {
        return members;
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

    public void setMembers(HashMap<String, Object> members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
