package com.ralnoro.iwawahome2.realtime.models;

import com.ralnoro.iwawahome2.beans.TimeLimit;
import java.util.HashMap;

/**
 * A kid's time limits in the cloud (.../kids/{id}/data/timeLimits): the time limit mode and the
 * rule of each day by day name. Firestore maps it through the no-argument constructor and the
 * accessors.
 */
public class RemoteTimeLimits {

    private String mode;
    private HashMap<String, TimeLimit> timeLimits;

    public RemoteTimeLimits() {
    }

    public RemoteTimeLimits(String mode, HashMap<String, TimeLimit> timeLimits) {
        this.mode = mode;
        this.timeLimits = timeLimits;
    }

    public String getMode() {
        return mode;
    }

    public HashMap<String, TimeLimit> getTimeLimits() {
        return timeLimits;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTimeLimits(HashMap<String, TimeLimit> timeLimits) {
        this.timeLimits = timeLimits;
    }
}
