package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when a kid's time limits were updated from the cloud.
 */
public class TimeLimitsSyncedEvent {

    public final String kidId;

    public TimeLimitsSyncedEvent(String kidId) {
        this.kidId = kidId;
    }
}
