/*
 * Parcelable holder for one activity entry of a game: its name, launch value, screen orientation
 * and action, all as strings. The Parcel constructor and writeToParcel must agree on the order of
 * the four strings. CREATOR lets GameApplicationInfo rebuild arrays of these with
 * createTypedArray.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.os.Parcel;
import android.os.Parcelable;

public class GameActivityInfo implements Parcelable {
    private String name;
    private String launch;
    private String screenOrientation;
    private String action;

    /**
     * The no-argument constructor lets fastjson create an instance and fill it through the
     * setters.
     */
    public GameActivityInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes. Changing the order on only one side would
     * silently shift values from one field to another.
     */
    public GameActivityInfo(Parcel p) {
        name = p.readString();
        launch = p.readString();
        screenOrientation = p.readString();
        action = p.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(launch);
        dest.writeString(screenOrientation);
        dest.writeString(action);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Used by createTypedArray and readParcelable to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<GameActivityInfo> CREATOR
            = new Parcelable.Creator<GameActivityInfo>() {
        public GameActivityInfo createFromParcel(Parcel p) {
            return new GameActivityInfo(p);
        }

        public GameActivityInfo[] newArray(int size) {
            return new GameActivityInfo[size];
        }
    };
}
