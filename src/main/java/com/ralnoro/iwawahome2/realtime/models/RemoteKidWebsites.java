package com.ralnoro.iwawahome2.realtime.models;

import java.util.HashMap;

/**
 * A kid's websites in the cloud (.../kids/{id}/data/websites): the web access mode and the
 * allowed websites, a map of website cloud id to true. Firestore maps it through the no-argument
 * constructor and the accessors.
 */
public class RemoteKidWebsites {

    private String webAccessMode;
    private HashMap<String, Boolean> websites;

    public RemoteKidWebsites() {
    }

    public RemoteKidWebsites(String webAccessMode, HashMap<String, Boolean> websites) {
        this.webAccessMode = webAccessMode;
        this.websites = websites;
    }

    public String getWebAccessMode() {
        return webAccessMode;
    }

    public HashMap<String, Boolean> getWebsites() {
        return websites;
    }

    public void setWebAccessMode(String webAccessMode) {
        this.webAccessMode = webAccessMode;
    }

    public void setWebsites(HashMap<String, Boolean> websites) {
        this.websites = websites;
    }
}
