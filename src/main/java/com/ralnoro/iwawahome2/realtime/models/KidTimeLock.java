package com.ralnoro.iwawahome2.realtime.models;

import java.util.Date;

/**
 * A parent's time lock on a kid (the kid's timeLock document): locked from startTime for
 * duration minutes, or without end when duration is -1, for a TimeLockReason name. Firestore maps
 * it through the no-argument constructor and the accessors.
 */
public class KidTimeLock {

    private Date startTime;
    private long duration;
    private String lockReason;

    public long getDuration() {
        return duration;
    }

    public String getLockReason() {
        return lockReason;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLockReason(String lockReason) {
        this.lockReason = lockReason;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
