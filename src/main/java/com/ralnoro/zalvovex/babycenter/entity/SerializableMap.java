/*
 * Wraps a string-keyed map behind a getter and setter and implements Parcelable through the usual
 * CREATOR, describeContents and writeToParcel members.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class SerializableMap<T> implements Parcelable {
    private Map<String, T> map;

    public Map<String, T> getMap() {
        return map;
    }

    public void setMap(Map<String, T> map) {
        this.map = map;
    }

    public SerializableMap(Parcel in) {
    }

    public SerializableMap() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel in) {
            return new SerializableMap(in);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };
}
