package com.ralnoro.iwawahome2.realtime.models;

/**
 * A request to join the family (families/{uid}/addRequests/{id}) from the user with this uid,
 * display name and picture URL. Firestore maps it through the no-argument constructor and the
 * accessors.
 */
public class AddFamilyRequest {

    private String uid;
    private String name;
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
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

    public void setUid(String uid) {
        this.uid = uid;
    }
}
