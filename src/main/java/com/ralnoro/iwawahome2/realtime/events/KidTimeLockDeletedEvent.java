package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when the parent's time lock on a kid is removed.
 */
public class KidTimeLockDeletedEvent {

    public final String kidId;

    public KidTimeLockDeletedEvent(String kidId) {
        this.kidId = kidId;
    }
}
