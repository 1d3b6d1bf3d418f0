package com.ralnoro.iwawahome2.realtime.models;

/**
 * A parent of a family (families/{uid}/parents/{parent uid}): uid, display name, picture URL
 * and FamilyRole name. Firestore maps it through the no-argument constructor and the accessors.
 */
public class FamilyParent {

    private String uid;
    private String name;
    private String avatarUrl;
    private String role;

    public FamilyParent() {
    }

    public FamilyParent(String uid, String name, String avatarUrl, String role) {
        this.uid = uid;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.role = role;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
