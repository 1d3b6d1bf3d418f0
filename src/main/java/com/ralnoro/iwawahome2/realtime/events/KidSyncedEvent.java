package com.ralnoro.iwawahome2.realtime.events;

import com.ralnoro.iwawahome2.beans.Kid;

/**
 * Posted when a kid profile was updated from its cloud copy.
 */
public class KidSyncedEvent {

    public final Kid kid;

    public KidSyncedEvent(Kid kid) {
        this.kid = kid;
    }
}
