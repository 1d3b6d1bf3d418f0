package com.ralnoro.iwawahome2.realtime.models;

import java.util.Date;

/**
 * A kid's cloud copy (families/{uid}/kids/{id}). avatar is a storage reference for an uploaded
 * picture, or else the kid's own avatar value. Firestore maps it through the no-argument
 * constructor and the accessors.
 */
public class RemoteKid {

    private String id;
    private String name;
    private String gender;
    private String birthday;
    private String avatar;
    private String password;
    private String passwordType;
    private Date created;

    public RemoteKid() {
    }

    public RemoteKid(String id, String name, String gender, String birthday, String avatar,
            String password, String passwordType, Date created) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.avatar = avatar;
        this.password = password;
        this.passwordType = passwordType;
        this.created = created;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public Date getCreated() {
        return created;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }
}
