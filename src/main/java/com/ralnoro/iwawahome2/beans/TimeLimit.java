package com.ralnoro.iwawahome2.beans;

/**
 * One day's screen-time rule for a kid, a row of the time_limit table: control mode, an allowed
 * window from startTime to endTime ("HH:mm") when globalCtrlEnable is set, and, when
 * sessionCtrlEnable is set, sessions of sessionLength minutes with sessionRestLength minutes of
 * rest, at most sessionTimes a day.
 */
public class TimeLimit {

    private String mKidId;
    private String mDayName;
    private String mCtrlMode;
    private Boolean mGlobalCtrlEnable;
    private String mStartTime;
    private String mEndTime;
    private Boolean mSessionCtrlEnable;
    private Integer mSessionLength;
    private Integer mSessionRestLength;
    private Integer mSessionTimes;

    public TimeLimit() {
    }

    public TimeLimit(String kidId, String dayName, String ctrlMode, Boolean globalCtrlEnable,
            String startTime, String endTime, Boolean sessionCtrlEnable, Integer sessionLength,
            Integer sessionRestLength, Integer sessionTimes) {
        mKidId = kidId;
        mDayName = dayName;
        mCtrlMode = ctrlMode;
        mGlobalCtrlEnable = globalCtrlEnable;
        mStartTime = startTime;
        mEndTime = endTime;
        mSessionCtrlEnable = sessionCtrlEnable;
        mSessionLength = sessionLength;
        mSessionRestLength = sessionRestLength;
        mSessionTimes = sessionTimes;
    }

    /**
     * Copies every field of other, for example to give each day of a week the same rule.
     */
    public TimeLimit(TimeLimit other) {
        this(other.mKidId, other.mDayName, other.mCtrlMode, other.mGlobalCtrlEnable,
                other.mStartTime, other.mEndTime, other.mSessionCtrlEnable, other.mSessionLength,
                other.mSessionRestLength, other.mSessionTimes);
    }

    public String getCtrlMode() {
        return mCtrlMode;
    }

    public String getDayName() {
        return mDayName;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public Boolean getGlobalCtrlEnable() {
        return mGlobalCtrlEnable;
    }

    public String getKidId() {
        return mKidId;
    }

    public Boolean getSessionCtrlEnable() {
        return mSessionCtrlEnable;
    }

    public Integer getSessionLength() {
        return mSessionLength;
    }

    public Integer getSessionRestLength() {
        return mSessionRestLength;
    }

    public Integer getSessionTimes() {
        return mSessionTimes;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setCtrlMode(String ctrlMode) {
        mCtrlMode = ctrlMode;
    }

    public void setDayName(String dayName) {
        mDayName = dayName;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setGlobalCtrlEnable(Boolean globalCtrlEnable) {
        mGlobalCtrlEnable = globalCtrlEnable;
    }

    public void setKidId(String kidId) {
        mKidId = kidId;
    }

    public void setSessionCtrlEnable(Boolean sessionCtrlEnable) {
        mSessionCtrlEnable = sessionCtrlEnable;
    }

    public void setSessionLength(Integer sessionLength) {
        mSessionLength = sessionLength;
    }

    public void setSessionRestLength(Integer sessionRestLength) {
        mSessionRestLength = sessionRestLength;
    }

    public void setSessionTimes(Integer sessionTimes) {
        mSessionTimes = sessionTimes;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }
}
