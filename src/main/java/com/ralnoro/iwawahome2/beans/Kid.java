package com.ralnoro.iwawahome2.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

/**
 * One kid profile, as stored in the kid table. The kid table has no name column: the name is
 * kept as first, middle and last name, so setName stores the whole name as the first name and
 * getName joins the parts that are set.
 */
public class Kid implements Parcelable {

    private String mId;
    private String mParentId;
    private String mRemoteId;
    private String mFirstName;
    private String mMiddleName;
    private String mLastName;
    private String mGender;
    private String mAvatar;
    private String mBirthday;
    private String mPasswordType;
    private String mPassword;
    private String mBackground;
    private String mDesktopTheme;
    private String mLoginTheme;
    private String mWebAccessMode;
    private String mTimeLimitMode;
    private Integer mSessionLength;
    private Integer mSessionTimes;
    private Long mLastLogoutTime;
    private Boolean mIsActive;
    private String mIdentification;
    private Date mCreatedTime;
    private int mThemeSelect;
    private String mDesktopIconSize;
    private String mBackgroundMusic;
    private String mSoundEffect;

    public Kid() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    private Kid(Parcel in) {
        mId = in.readString();
        mParentId = in.readString();
        mRemoteId = in.readString();
        mFirstName = in.readString();
        mMiddleName = in.readString();
        mLastName = in.readString();
        mGender = in.readString();
        mAvatar = in.readString();
        mBirthday = in.readString();
        mPasswordType = in.readString();
        mPassword = in.readString();
        mBackground = in.readString();
        mDesktopTheme = in.readString();
        mLoginTheme = in.readString();
        mWebAccessMode = in.readString();
        mTimeLimitMode = in.readString();
        mSessionLength = (Integer) in.readValue(Integer.class.getClassLoader());
        mSessionTimes = (Integer) in.readValue(Integer.class.getClassLoader());
        mLastLogoutTime = (Long) in.readValue(Long.class.getClassLoader());
        mIsActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIdentification = in.readString();
        Long created = (Long) in.readValue(Long.class.getClassLoader());
        mCreatedTime = created == null ? null : new Date(created);
        mThemeSelect = in.readInt();
        mDesktopIconSize = in.readString();
        mBackgroundMusic = in.readString();
        mSoundEffect = in.readString();
    }

    public static final Parcelable.Creator<Kid> CREATOR = new Parcelable.Creator<Kid>() {
        @Override
        public Kid createFromParcel(Parcel in) {
            return new Kid(in);
        }

        @Override
        public Kid[] newArray(int size) {
            return new Kid[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getBackground() {
        return mBackground;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public Date getCreatedTime() {
        return mCreatedTime;
    }

    public String getDesktopTheme() {
        return mDesktopTheme;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getGender() {
        return mGender;
    }

    public String getId() {
        return mId;
    }

    public String getIdentification() {
        return mIdentification;
    }

    public Boolean getIsActive() {
        return mIsActive;
    }

    public Long getLastLogoutTime() {
        return mLastLogoutTime;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getLoginTheme() {
        return mLoginTheme;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    /**
     * The set name parts joined by single spaces, for example "Ann Lee" from first name "Ann"
     * and last name "Lee". Null when no part is set; an empty first name alone gives "".
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{mFirstName, mMiddleName, mLastName}) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.length() > 0 || mFirstName != null ? name.toString() : null;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPasswordType() {
        return mPasswordType;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public Integer getSessionLength() {
        return mSessionLength;
    }

    public Integer getSessionTimes() {
        return mSessionTimes;
    }

    public int getThemeSelect() {
        return mThemeSelect;
    }

    public String getTimeLimitMode() {
        return mTimeLimitMode;
    }

    public String getWebAccessMode() {
        return mWebAccessMode;
    }

    public String getmBackgroundMusic() {
        return mBackgroundMusic;
    }

    public String getmDesktopIconSize() {
        return mDesktopIconSize;
    }

    public String getmSoundEffect() {
        return mSoundEffect;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public void setCreatedTime(Date createdTime) {
        mCreatedTime = createdTime;
    }

    public void setDesktopTheme(String desktopTheme) {
        mDesktopTheme = desktopTheme;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIdentification(String identification) {
        mIdentification = identification;
    }

    public void setIsActive(Boolean isActive) {
        mIsActive = isActive;
    }

    public void setLastLogoutTime(Long lastLogoutTime) {
        mLastLogoutTime = lastLogoutTime;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setLoginTheme(String loginTheme) {
        mLoginTheme = loginTheme;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    /**
     * The whole name becomes the first name, and the middle and last names are cleared, so
     * getName returns it unchanged.
     */
    public void setName(String name) {
        mFirstName = name;
        mMiddleName = null;
        mLastName = null;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setPasswordType(String passwordType) {
        mPasswordType = passwordType;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    public void setSessionLength(Integer sessionLength) {
        mSessionLength = sessionLength;
    }

    public void setSessionTimes(Integer sessionTimes) {
        mSessionTimes = sessionTimes;
    }

    public void setThemeSelect(int themeSelect) {
        mThemeSelect = themeSelect;
    }

    public void setTimeLimitMode(String timeLimitMode) {
        mTimeLimitMode = timeLimitMode;
    }

    public void setWebAccessMode(String webAccessMode) {
        mWebAccessMode = webAccessMode;
    }

    public void setmBackgroundMusic(String backgroundMusic) {
        mBackgroundMusic = backgroundMusic;
    }

    public void setmDesktopIconSize(String desktopIconSize) {
        mDesktopIconSize = desktopIconSize;
    }

    public void setmSoundEffect(String soundEffect) {
        mSoundEffect = soundEffect;
    }

    /**
     * Must stay in the same field order as the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mParentId);
        dest.writeString(mRemoteId);
        dest.writeString(mFirstName);
        dest.writeString(mMiddleName);
        dest.writeString(mLastName);
        dest.writeString(mGender);
        dest.writeString(mAvatar);
        dest.writeString(mBirthday);
        dest.writeString(mPasswordType);
        dest.writeString(mPassword);
        dest.writeString(mBackground);
        dest.writeString(mDesktopTheme);
        dest.writeString(mLoginTheme);
        dest.writeString(mWebAccessMode);
        dest.writeString(mTimeLimitMode);
        dest.writeValue(mSessionLength);
        dest.writeValue(mSessionTimes);
        dest.writeValue(mLastLogoutTime);
        dest.writeValue(mIsActive);
        dest.writeString(mIdentification);
        dest.writeValue(mCreatedTime == null ? null : mCreatedTime.getTime());
        dest.writeInt(mThemeSelect);
        dest.writeString(mDesktopIconSize);
        dest.writeString(mBackgroundMusic);
        dest.writeString(mSoundEffect);
    }
}
