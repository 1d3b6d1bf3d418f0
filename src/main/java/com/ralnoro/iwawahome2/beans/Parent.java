package com.ralnoro.iwawahome2.beans;

/**
 * The parent account from the configuration, stored in the parent table by its first, middle
 * and last name, e-mail, language and login and super passwords.
 */
public class Parent {

    private String mFirstName;
    private String mMiddleName;
    private String mLastName;
    private String mEmail;
    private String mLanguage;
    private String mPassword;
    private String mLoginPassword;
    private String mSuperPassword;

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLoginPassword() {
        return mLoginPassword;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSuperPassword() {
        return mSuperPassword;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setLoginPassword(String loginPassword) {
        mLoginPassword = loginPassword;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    /**
     * The parent table has no name column, so the whole name becomes the first name and the
     * middle and last names are cleared, as in Kid.
     */
    public void setName(String name) {
        mFirstName = name;
        mMiddleName = null;
        mLastName = null;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSuperPassword(String superPassword) {
        mSuperPassword = superPassword;
    }
}
