package com.ralnoro.iwawahome2.realtime.events;

import com.ralnoro.iwawahome2.beans.Kid;

/**
 * Posted when a kid profile is deleted.
 */
public class KidDeletedEvent {

    public final Kid kid;

    public KidDeletedEvent(Kid kid) {
        this.kid = kid;
    }
}
