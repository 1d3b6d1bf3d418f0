/*
 * Parcelable holder for a game's minimum, maximum and target SDK levels, which GameInfo fills from
 * the "uses_sdk" JSON block. Unset levels stay 0.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.os.Parcel;
import android.os.Parcelable;

public class UsesSdk implements Parcelable {
    private int minSdkVersion;
    private int maxSdkVersion;
    private int targetSdkVersion;

    public UsesSdk() {
    }

    /**
     * Reads the three ints in the same order that writeToParcel writes them. Changing the order on
     * only one side would swap the levels.
     */
    public UsesSdk(Parcel p) {
        minSdkVersion = p.readInt();
        maxSdkVersion = p.readInt();
        targetSdkVersion = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minSdkVersion);
        dest.writeInt(maxSdkVersion);
        dest.writeInt(targetSdkVersion);
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public int getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public void setMaxSdkVersion(int maxSdkVersion) {
        this.maxSdkVersion = maxSdkVersion;
    }

    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    /**
     * Used by GameInfo's readParcelable to rebuild the nested instance.
     */
    public static final Parcelable.Creator<UsesSdk> CREATOR
            = new Parcelable.Creator<UsesSdk>() {
        public UsesSdk createFromParcel(Parcel p) {
            return new UsesSdk(p);
        }

        public UsesSdk[] newArray(int size) {
            return new UsesSdk[size];
        }
    };
}
