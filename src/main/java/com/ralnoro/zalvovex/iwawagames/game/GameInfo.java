/*
 * Top-level model of a game manifest. fastjson fills it from the keys "package", "application" and
 * "uses_sdk", and it is also passed around as a Parcelable. The package name and install path are
 * pushed down into the nested application info, and the label and icon calls delegate to it. The
 * setters copy a value down only if applicationInfo is already set, so setApplicationInfo must be
 * called before setPackageName and setInstallPath. Otherwise the nested values stay null.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class GameInfo implements Parcelable {
    private String packageName;
    private int versionCode;
    private String versionName;
    private GameApplicationInfo applicationInfo;
    private UsesSdk usesSdk;

    private transient String installPath;

    public GameInfo() {
    }

    /**
     * Private, so a parcel is read only through CREATOR.
     */
    private GameInfo(Parcel p) {
        packageName = p.readString();
        versionCode = p.readInt();
        versionName = p.readString();
        // The nested objects may be null, because writeParcelable writes a null marker and
        // readParcelable returns null for it.
        applicationInfo = p.readParcelable(GameApplicationInfo.class.getClassLoader());
        usesSdk = p.readParcelable(UsesSdk.class.getClassLoader());
        installPath = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeParcelable(applicationInfo, flags);
        dest.writeParcelable(usesSdk, flags);
        dest.writeString(installPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @JSONField(name = "package")
    public String getPackageName() {
        return packageName;
    }

    @JSONField(name = "package")
    public void setPackageName(String pkg) {
        // Copies the package name into the application info, which uses it as its label fallback.
        this.packageName = pkg;

        if (applicationInfo != null) {
            applicationInfo.setPackageName(pkg);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @JSONField(name = "application")
    public GameApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    @JSONField(name = "application")
    public void setApplicationInfo(GameApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    @JSONField(name = "uses_sdk")
    public UsesSdk getUsesSdk() {
        // Never returns null. A missing uses_sdk block yields an all-zero UsesSdk that is kept, so
        // later writes through the returned object are not lost.
        if (usesSdk == null) {
            usesSdk = new UsesSdk();
        }

        return usesSdk;
    }

    @JSONField(name = "uses_sdk")
    public void setUsesSdk(UsesSdk usesSdk) {
        this.usesSdk = usesSdk;
    }

    @JSONField(serialize = false)
    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;

        // The application info needs the install path to find its string and icon files.
        if (applicationInfo != null){
            applicationInfo.setInstallPath(installPath);
        }
    }

    public String loadLabel(Context context) {
        if (applicationInfo != null) {
            return applicationInfo.loadLabel(context);
        }
        // Without an application block, the package name serves as the label.
        return packageName;
    }

    public Bitmap loadIcon(Context context) {
        if (applicationInfo != null) {
            return applicationInfo.loadIcon(context);
        }
        return null;
    }

    public Bitmap loadIconForDensity(String density) {
        if (applicationInfo != null) {
            return applicationInfo.loadIconForDensity(density);
        }
        return null;
    }

    public String getIconPathForDensity(String density) {
        if (applicationInfo != null) {
            return applicationInfo.getIconPathForDensity(density);
        }
        return null;
    }

    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        public GameInfo createFromParcel(Parcel p) {
            return new GameInfo(p);
        }

        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
