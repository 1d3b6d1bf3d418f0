package com.ralnoro.zalvovex.iwawainstant.game.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
    private String icon;
    private UsesSdk usesSdk;
    private Subpackage[] subpackages;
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

    public UsesSdk getUsesSdk() {
        return usesSdk;
    }

    /** The label, or the package name when the manifest has none. */
    public CharSequence loadLabel(Context context) {
        return label == null || label.isEmpty() ? packageName : label;
    }

    /** The icon file (a path inside the install folder), or null when there is none. */
    public Bitmap loadIcon(Context context) {
        return icon == null || installPath == null ? null : BitmapFactory.decodeFile(installPath + icon);
    }

    /** The subpackage of that name, or null. */
    public Subpackage getSubpackage(String name) {
        if (subpackages != null) {
            for (Subpackage subpackage : subpackages) {
                if (subpackage.getName().equals(name)) return subpackage;
            }
        }
        return null;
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

    /** The engine versions (org.cocos2dx.lib.VersionCode) the game runs on. */
    public static class UsesSdk {
        private int minSdkVersion;
        private int maxSdkVersion;

        public int getMinSdkVersion() {
            return minSdkVersion;
        }

        public int getMaxSdkVersion() {
            return maxSdkVersion;
        }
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
