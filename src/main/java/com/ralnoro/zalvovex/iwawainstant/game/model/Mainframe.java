package com.ralnoro.zalvovex.iwawainstant.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * An installed instant game's manifest (its Mainframe.json) and where it is installed; handed to
 * the game player as an intent extra.
 */
public class Mainframe implements Parcelable {
    private String packageName;
    private String label;
    private String versionName;
    private int versionCode;
    private Application application;
    private String installPath;

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Application getApplication() {
        return application;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public static class Application {
        private Activity[] activities;

        public Activity[] getActivities() {
            return activities;
        }
    }

    public static class Activity {
        private String screenOrientation;

        public String getScreenOrientation() {
            return screenOrientation;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelled as its JSON text.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Mainframe> CREATOR = new Creator<Mainframe>() {
        @Override
        public Mainframe createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Mainframe.class);
        }

        @Override
        public Mainframe[] newArray(int size) {
            return new Mainframe[size];
        }
    };
}
