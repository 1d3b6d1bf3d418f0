package com.ralnoro.iwawahome2.realtime.events;

/**
 * Posted when a kid's allowed websites were updated from the cloud.
 */
public class KidWebsitesSyncedEvent {

    public final String kidId;

    public KidWebsitesSyncedEvent(String kidId) {
        this.kidId = kidId;
    }
}
