package com.ralnoro.iwawahome2.realtime.events;

import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;

/**
 * Posted when a kid's time lock arrives from the cloud.
 */
public class KidTimeLockSyncedEvent {

    public final String kidId;
    public final KidTimeLock timeLock;

    public KidTimeLockSyncedEvent(String kidId, KidTimeLock timeLock) {
        this.kidId = kidId;
        this.timeLock = timeLock;
    }
}
