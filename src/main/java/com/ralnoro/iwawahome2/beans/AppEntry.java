/*
 * Wraps one launcher entry, made of an AppObject plus an optional ResolveInfo, and answers label,
 * package, class, category, per-kid authorisation and icon queries for it. When a ResolveInfo is
 * present, names and icons come from the installed package, and the APK file on disk is checked to
 * track whether the app is reachable. When it is absent, the entry string of the AppObject, split
 * on "/", supplies package and class, and icons come from files or assets named by the AppObject.
 * mIcon caches the last loaded icon and mMounted records whether the APK was last seen, and both
 * are shared by the icon and label methods.
 */
package com.ralnoro.iwawahome2.beans;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

public class AppEntry {

    /**
     * APK path taken from the ResolveInfo. It is null exactly when mInfo is null, so every
     * exists() check on it sits behind an mInfo null check.
     */
    private final File mApkFile;
    private final ResolveInfo mInfo;
    /**
     * Used for the package manager, asset access and the own package name in the icon lookups.
     */
    private Context mContext;
    private AppObject mAppObject;

    private String useTime;

    /**
     * True once the APK has been found on disk after an icon or label load; false after a lookup
     * finds it missing.
     */
    private boolean mMounted;
    /**
     * Cached icon, reused or replaced by getIcon and getCustomIcon.
     */
    private Drawable mIcon;

    public AppEntry(Context context, AppObject appObject, ResolveInfo info) {
        mContext = context;
        mInfo = info;
        mAppObject = appObject;
        if (info == null) {
            mApkFile = null;
        } else {
            mApkFile = new File(info.activityInfo.applicationInfo.sourceDir);
        }
    }

    /**
     * Records a status for one kid folder on the shared AppObject, so every holder of that
     * AppObject sees it.
     */
    public void setKidState(String kidFolder, String status) {
        mAppObject.addOrAlterAuthStatus(kidFolder, status);
    }

    public AppObject getAppObject() {
        return mAppObject;
    }

    public String getKidState(String kidFolder) {
        return mAppObject.getAuthStatus(kidFolder);
    }

    public String getCategory() {
        return mAppObject.getCategory();
    }

    /**
     * Without a ResolveInfo, the class is the part after the first "/" of the entry, so
     * "p.q/p.q.Main" gives "p.q.Main". An entry with no "/" throws ArrayIndexOutOfBoundsException.
     */
    public String getClassNmae() {
        if (mInfo != null)
            return mInfo.activityInfo.name;

        String entry = getEntry();
        return entry.split("/")[1];
    }

    /**
     * Tries sources in order: the decoded file at kidFolder plus the AppObject icon name; for an
     * asset-style folder, the assets of an overlay package and then this app's assets; then the
     * installed package icon; and, for this app's own entries, file, overlay, asset or
     * default-skin streams. Returns null when no source applies.
     */
    public Drawable getCustomIcon(String kidFolder) {
        // Try the icon as an external file first
        Drawable dra = null;
        File iconFile = new File(kidFolder + mAppObject.getIcon());
        if (iconFile.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(iconFile));
                dra = new BitmapDrawable(bitmap);
            } catch (Exception e) {
                dra = null;
            }
        }
        System.out.println("getCustomIcon():" + kidFolder);
        if (dra == null) {
            System.out.println("mInfo:" + mInfo + ":" + mIcon);
            if (kidFolder.contains("asset")) {
                String entry = getEntry();
                System.out.println("getEntry():" + entry + ":" + kidFolder);
                try {
                    String path = kidFolder + mAppObject.getIcon();
                    URI uri = new URI(path);
                    String path2 = uri.getPath();
                    InputStream inputStream = mContext.createPackageContext("com.ralnoro.zalvovex.iwawahomeoverlay",
                            Context.CONTEXT_IGNORE_SECURITY).getResources().getAssets().open(path2.substring(1));
                    mIcon = Drawable.createFromStream(inputStream, null);
                    return mIcon;
                } catch (Exception e) {
                    System.out.println("e:" + e.getMessage());
                    try {
                        // The fallback opens the bare icon name from this app's own assets,
                        // ignoring the folder.
                        InputStream inputStream = mContext.getResources().getAssets().open(mAppObject.getIcon());
                        System.out.println("mAppObject.getIcon():" + mAppObject.getIcon());
                        mIcon = Drawable.createFromStream(inputStream, null);
                        return mIcon;
                    } catch (Exception e1) {
                        System.out.println("e1:" + e1.getMessage());
                    }
                }
            }

            // The rest runs only if both asset attempts failed or the folder is not asset-style.
            if (mInfo != null) {
                if (mIcon != null) {
                    if (!mMounted) {
                        // If the app wasn't mounted on SD, it might have been now
                        // on this step
                        System.out.println("2mApkFile.exists():" + mApkFile.exists());
                        if (!mApkFile.exists())
                            return null;

                        mMounted = true;
                        mIcon = mInfo.loadIcon(mContext.getPackageManager());
                    }
                } else {
                    System.out.println("mApkFile.exists():" + mApkFile.exists());
                    // A missing APK marks the entry unmounted and yields no icon, rather than a
                    // cached or default one.
                    if (!mApkFile.exists()) {
                        mMounted = false;
                        return null;
                    }
                    // Load icon
                    mIcon = mInfo.loadIcon(mContext.getPackageManager());
                }
                return mIcon;

            } else {
                // Without a ResolveInfo, only entries whose entry string starts with this app's
                // package name get an icon here. Any other entry falls through to return null.
                String entry = getEntry();
                if (entry.startsWith(mContext.getPackageName())) {
                    if (mIcon != null)
                        return mIcon;
                    // 如果ResolveInfo为空，说明是本应用点击
                    InputStream is = null;
                    try {
                        File file = new File(kidFolder + mAppObject.getIcon());
                        if (file.exists()) {
                            try {
                                is = new FileInputStream(file);
                            } catch (Exception e) {
                                is = null;
                            }
                        }
                        if (is == null) {
                            // For an asset-style folder, a failed overlay lookup falls back to the
                            // default skin icon. For any other folder, the bare icon name is
                            // opened from this app's assets.
                            if (kidFolder.contains("asset")) {
                                try {
                                    String path = kidFolder + mAppObject.getIcon();
                                    URI uri = new URI(path);
                                    is = mContext.createPackageContext(
                                            "com.ralnoro.zalvovex.iwawahomeoverlay", Context.CONTEXT_IGNORE_SECURITY)
                                            .getResources().getAssets()
                                            .open(uri.getPath().substring(1));
                                } catch (Exception e) {
                                    is = mContext.getAssets().open(
                                            "frame/skin_default/ic_app_default.png");
                                }
                            } else {
                                is = mContext.getAssets().open(mAppObject.getIcon());
                            }
                        }
                        mIcon = Drawable.createFromStream(is, null);
                        return mIcon;
                    } catch (Exception e) {
                        System.out.println("e:" + e.getMessage());
                        try {
                            // Falls back to the default skin icon only if no stream was opened. If
                            // decoding an opened stream threw, that same stream is decoded again.
                            if (is == null) {
                                is = mContext.getAssets().open(
                                        "frame/skin_default/ic_app_default.png");
                            }
                            mIcon = Drawable.createFromStream(is, null);
                            return mIcon;
                        } catch (Exception e1) {
                            return null;
                        }
                    }
                }
            }
            return null;
        }
        return dra;
    }

    public String getEntry() {
        return mAppObject.getEntry();
    }

    /**
     * When the AppObject names an icon, only assets are tried: that icon first, then the default
     * skin icon, and the ResolveInfo branch is skipped. The platform's default app icon is
     * returned whenever nothing else loads.
     */
    public Drawable getIcon() {
        if (mAppObject.getIcon() != null) {
            try {
                InputStream is = mContext.getAssets().open(mAppObject.getIcon());
                mIcon = Drawable.createFromStream(is, null);
                return mIcon;
            } catch (Exception e) {
                try {
                    InputStream is = mContext.getAssets().open("frame/skin_default/ic_app_default.png");
                    return Drawable.createFromStream(is, null);
                } catch (Exception e1) {
                }

            }
        } else if (mInfo != null) {
            if (mIcon != null) {
                // A cached icon is returned directly only while mounted. Otherwise the APK must
                // exist for it to be reloaded, and a missing APK ends at the platform default, not
                // the cache.
                if (mMounted) {
                    return mIcon;
                }
                if (mApkFile.exists()) {
                    mMounted = true;
                    mIcon = mInfo.loadIcon(mContext.getPackageManager());
                    return mIcon;
                }
            } else {
                if (mApkFile.exists()) {
                    mIcon = mInfo.loadIcon(mContext.getPackageManager());
                    return mIcon;
                } else {
                    mMounted = false;
                }
            }
        }

        return mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    public String getLabel() {
        return mAppObject.getName();
    }

    /**
     * @return 包名
     */
    public String getPackageName() {
        // Without a ResolveInfo, the package is the part of the entry before the first "/".
        if (mInfo != null)
            return mInfo.activityInfo.packageName;

        String entry = getEntry();
        return entry.split("/")[0];
    }

    public ResolveInfo getResolveInfo() {
        return mInfo;
    }

    public String getUseTime() {
        return useTime;
    }

    /**
     * An entry with no ResolveInfo counts as a system app. Otherwise the app counts if its flags
     * carry either the system bit or the updated-system bit.
     */
    public boolean isSystemApp() {
        // 工厂软件或者第三方预装
        return mInfo == null || (mInfo.activityInfo.applicationInfo.flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public void loadLabel(Context context) {
        if (mInfo != null) {
            // The label is reloaded only when the name is unset or the APK was not seen last time,
            // so a mounted entry with a name skips the package manager. A missing APK falls back
            // to the package name.
            if ((getLabel() == null) || !mMounted) {
                if (!mApkFile.exists()) {
                    mMounted = false;
                    mAppObject.setName(mInfo.activityInfo.packageName);
                } else {
                    mMounted = true;
                    CharSequence label = mInfo.loadLabel(context.getPackageManager());
                    mAppObject.setName(label != null ? label.toString() : mInfo.activityInfo.packageName);
                }
            }
        }
    }

    public void setCategory(String category) {
        mAppObject.setCategory(category);
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        return mAppObject.getName();
    }
}
