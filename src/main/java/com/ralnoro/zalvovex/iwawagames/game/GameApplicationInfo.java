/*
 * Model of a game's application block, holding an icon name, a label key and its activity entries.
 * It also holds the package name and install path, which GameInfo pushes down into it. With those
 * values it resolves a display label from locale-specific JSON string files, and an icon from
 * density-specific PNG files under the install path. Each lookup falls back step by step, and in
 * the end returns the package name for a label, or null or a default path for an icon. Everything,
 * including the two transient fields, is written to a Parcel so it survives passing between
 * components.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ralnoro.zalvovex.util.DensityHelper;
import com.ralnoro.zalvovex.iwawagames.util.FileHelper;

import org.xutils.image.ImageDecoder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class GameApplicationInfo implements Parcelable {
    private String icon;
    private String labelRes;
    private GameActivityInfo[] activities;

    /**
     * transient keeps these out of Java serialization, and their getters are marked
     * serialize=false for JSON. They are still written to the Parcel.
     */
    private transient String packageName; // Application package name
    private transient String installPath; // Install path

    public GameApplicationInfo() {
    }

    public GameApplicationInfo(Parcel p) {
        icon = p.readString();
        labelRes = p.readString();
        // Null elements and a null array are both kept, because writeTypedArray and
        // createTypedArray mark nulls.
        activities = p.createTypedArray(GameActivityInfo.CREATOR);
        packageName = p.readString();
        installPath = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(labelRes);
        dest.writeTypedArray(activities, flags);
        dest.writeString(packageName);
        dest.writeString(installPath);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @JSONField(name = "label")
    public String getLabelRes() {
        return labelRes;
    }

    @JSONField(name = "label")
    public void setLabelRes(String res) {
        this.labelRes = res;
    }

    public GameActivityInfo[] getActivities() {
        return activities;
    }

    public void setActivities(GameActivityInfo[] activities) {
        this.activities = activities;
    }

    @JSONField(serialize = false)
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pkg) {
        this.packageName = pkg;
    }

    @JSONField(serialize = false)
    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String path) {
        this.installPath = path;
    }

    /**
     * Treats labelRes as a key into a JSON strings file under installPath. It returns the package
     * name if labelRes or installPath is empty, or if no file, no parseable JSON or no such key is
     * found.
     */
    public String loadLabel(Context context) {
        if (TextUtils.isEmpty(labelRes) || TextUtils.isEmpty(installPath)) {
            return packageName;
        }
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // installPath is joined without a separator, so it must end with one. For example,
            // "/g/foo/" gives "/g/foo/res/values/string".
            String stringJson = installPath + "res/values/string";

            // Prefer language-region strings, then language-only, then the default file
            File jsonFile = new File(stringJson
                    + "-" + locale.getLanguage() + "-r" + locale.getCountry() + ".json");
            if (!jsonFile.exists()) {
                jsonFile = new File(stringJson
                        + "-" + locale.getLanguage() + ".json");
                if (!jsonFile.exists()) {
                    jsonFile = new File(stringJson + ".json");
                }
            }

            if (jsonFile.exists()) {
                String content = FileHelper.readFileToString(jsonFile);
                if (content != null) {
                    JSONObject json = JSON.parseObject(content);
                    if (json != null) {
                        String label = json.getString(labelRes);
                        if (label != null) {
                            return label;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return packageName;
    }

    public Bitmap loadIcon(Context context) {
        String density = DensityHelper.getDensityName(context);
        return loadIconForDensity(density);
    }

    /**
     * Returns null when the icon name or the install path is empty.
     */
    public Bitmap loadIconForDensity(String density) {
        if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(installPath)) {
            return null;
        }

        String fileTag = installPath + "res/icon/" + icon;
        // A size of -1 skips the sized file and goes straight to the unsized one.
        int size = DensityHelper.getIconSize(density);

        File file = null;
        if (size != -1) {
            // For example, icon "main" with size 96 tries res/icon/main-96.png, and if that file
            // is absent it falls back to res/icon/main.png.
            file = new File(fileTag + "-" + String.valueOf(size) + ".png");
        }

        if (file == null || !file.exists()) {
            file = new File(fileTag + ".png");
        }

        try {
            // If decoding throws an IOException, the stack trace is printed and null is returned.
            return ImageDecoder.decodeBitmap(file,
                    null, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getIconPath(Context context) {
        String density = DensityHelper.getDensityName(context);
        return getIconPathForDensity(density);
    }

    /**
     * Chooses the path the same way as loadIconForDensity. It returns the fallback path even when
     * that file does not exist either, so callers must check whether it exists.
     */
    public String getIconPathForDensity(String density) {
        if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(installPath)) {
            return null;
        }

        String fileTag = installPath + "res/icon/" + icon;
        int size = DensityHelper.getIconSize(density);

        File file = null;
        if (size != -1) {
            file = new File(fileTag + "-" + String.valueOf(size) + ".png");
        }

        if (file == null || !file.exists()) {
            file = new File(fileTag + ".png");
        }

        return file.getAbsolutePath();
    }

    public static final Parcelable.Creator<GameApplicationInfo> CREATOR
            = new Parcelable.Creator<GameApplicationInfo>() {
        public GameApplicationInfo createFromParcel(Parcel p) {
            return new GameApplicationInfo(p);
        }

        public GameApplicationInfo[] newArray(int size) {
            return new GameApplicationInfo[size];
        }
    };
}
