/*
 * Builds the home-screen items for one kid profile and keeps them in the static
 * ZalvovexHomeApplication.pendingItems list, with bitmap and hashing helpers alongside.
 * loadAppList joins the profile's enabled app records from the data store with the device's
 * launcher activities. It takes one of two paths, chosen by a per-kid marker in PrefsStore:
 * without the marker it groups apps into default folders read from the configuration XML, and with
 * it it returns a flat list. refreshAppList calls loadAppList, lays the result over the saved
 * layout in saved order, writes the marker so later loads take the flat path, and saves the merged
 * list. Both methods lock the data manager around DAO reads and refill the static
 * CrashHandlerApplication.activities list as a side effect.
 */
package app.helper;

import app.config.xml.AppUtils;
import app.config.xml.ConfigLoader;
import app.config.xml.KidsConfigParser;
import app.config.xml.PrefsStore;
import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.register2.RegisterConfig2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppListHelper {

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns a new list on every call. Both paths match a record's entry string
     * ("package/activity") against launcher activities for its icon and label. Apps from other
     * packages that no launcher activity matches are left out.
     */
    public static ArrayList<KidHomeAppInfo> loadAppList(HomeBaseActivity2 activity, String kididPr) {
        // show decides whether the record whose entry contains the ZalvoVexAppActivity name stays
        // in the result. It is forced false whenever RegisterConfig2.isKidsHomeInstalled reports
        // false.
        boolean show = activity.getDataManager().getBooleanSettingOrDefault("key_iwawastore_enabled", true);
        if (!RegisterConfig2.isKidsHomeInstalled(activity)) {
            show = false;
        }
        ArrayList<KidHomeAppInfo> list = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This query result is used only by the flat path further down; the folder path runs its
        // own identical query.
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);

        ArrayList<AppObject> kidApps;
        HomeDataStore mDataManager = activity.getDataManager();
        String status = AccessStatus.ENABLE.toString();
        // Locks on the same data manager object that refreshAppList locks around its DAO read.
        synchronized (mDataManager) {
            kidApps = mDataManager.kidAppDao.getKidApps(kididPr, status);

        }
        // A null marker means refreshAppList has not yet stored one for this kid (it stores the
        // kid id itself), so the folder-building first-run path is taken.
        String savedListMarker = PrefsStore.getString(activity, kididPr);
        // This static list is refilled below with every item placed into the result. The early
        // return for a null kidApps leaves it empty.
        CrashHandlerApplication.activities.clear();
        if (savedListMarker == null) {
            // The break right after remove ends the for-each before its iterator is used again, so
            // only the first matching record is dropped.
            if (!show && kidApps != null && kidApps.size() > 0) {
                for (AppObject app : kidApps) {
                    if (app.getEntry().contains("com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity")) {
                        kidApps.remove(app);
                        break;
                    }
                }
            }
            int configXmlID = R.xml.configuration;
            ArrayList<HashMap<String, String>> defaultFolders = new ArrayList<>();
            XmlPullParser parser = null;
            // A parser over R.xml.configuration; the loop below reads only its <default_folders>
            // section.
            parser = KidsConfigParser.openParser(activity, configXmlID);
            // read the folders inside <default_folders> of the configuration xml
            try {
                boolean inDefaultFolders = false;
                boolean folderSectionDone = false;
                int eventType = parser.getEventType();
                HashMap<String, String> map = null;

                // inDefaultFolders turns on at <default_folders> and folderSectionDone at its end
                // tag, which stops the loop so later sections are never parsed. A map starts at
                // <folder>, is filled from its id, category, imgurl and nameid children, and is
                // added at </folder>.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName = parser.getName();
                            if (inDefaultFolders) {
                                if (tagName.equalsIgnoreCase("folder")) {
                                    map = new HashMap<>();
                                } else if (tagName.equalsIgnoreCase("id")) {
                                    map.put("id", parser.nextText());
                                } else if (tagName.equalsIgnoreCase("category")) {
                                    map.put("category", parser.nextText());
                                } else if (tagName.equalsIgnoreCase("imgurl")) {
                                    map.put("imgurl", parser.nextText());
                                } else if (tagName.equalsIgnoreCase("nameid")) {
                                    map.put("nameid", parser.nextText());
                                }
                            } else if (tagName.equalsIgnoreCase("default_folders")) {
                                inDefaultFolders = true;
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String tagName = parser.getName();
                            if (inDefaultFolders && tagName.equalsIgnoreCase("folder")) {
                                defaultFolders.add(map);
                            } else if (tagName.equalsIgnoreCase("default_folders")) {
                                folderSectionDone = true;
                            }
                            break;
                        }

                        case XmlPullParser.TEXT:
                            break;
                    }

                    if (folderSectionDone) {
                        break;
                    }

                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<AppObject> folderObjects = new ArrayList<>();
            if (defaultFolders.size() > 0) {
                for (int i = 0; i < defaultFolders.size(); i++) {
                    HashMap<String, String> map = defaultFolders.get(i);
                    // A folder with no category gets the literal string "NULL", so it only gathers
                    // kid apps whose category is that same string.
                    String category = "NULL";
                    if (map.get("category") != null) {
                        category = map.get("category");
                    }
                    // nameid is passed as both the name and the description, and imgurl becomes
                    // the icon.
                    AppObject object = new AppObject(map.get("id"), map.get("nameid"), map.get("imgurl"), false, category, map.get("nameid"), 1);
                    folderObjects.add(object);

                }
            }
            ArrayList<KidHomeAppInfo> KidHomeAppInfoList;
            // With no enabled kid apps, each default folder becomes an item marked as a folder,
            // and no contents or entry list are set.
            if (kidApps == null || kidApps.size() < 1) {// no kid apps: show the default folders only
                KidHomeAppInfoList = new ArrayList<>();
                for (int i = 0; i < folderObjects.size(); i++) {
                    AppObject folderObject = folderObjects.get(i);
                    KidHomeAppInfo app = ConfigLoader.createKidHomeAppInfo(activity, folderObject, false);
                    app.setFolder(true);
                    KidHomeAppInfoList.add(app);
                }
            } else {
                ConfigLoader.movePreferredAppsFirst(activity, configXmlID, kidApps);
                KidHomeAppInfoList = new ArrayList<>();
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> appsList = activity.getPackageManager().queryIntentActivities(launcherIntent,
                        PackageManager.GET_ACTIVITIES);
                // This is a direct reference to ConfigLoader's static list, so entries added below
                // are visible through ConfigLoader too.
                ArrayList<String> folderedEntries = ConfigLoader.folderedEntries;
                // folderedEntries is a shared static list. It is emptied here and then holds every entry
                // placed inside a folder, so the second pass can skip those entries.
                folderedEntries.clear();
                for (int i = 0; i < folderObjects.size(); i++) {
                    AppObject zalvovexAppObject = folderObjects.get(i);
                    System.out.println("zalvovexAppObject:" + zalvovexAppObject.getName());
                    // The getIfFolder() result is passed to createKidHomeAppInfo, and the same
                    // test decides below whether apps are gathered into this item.
                    boolean isExistFolder = zalvovexAppObject.getIfFolder() == 1;
                    KidHomeAppInfo iwawahomeApp = ConfigLoader.createKidHomeAppInfo(activity, zalvovexAppObject, isExistFolder);
                    ArrayList<FolderAppInfo> folderDatas = new ArrayList<>();
                    FolderEntry folderEntry = new FolderEntry();
                    ArrayList<String> mEntryList = new ArrayList<>();
                    // Each folder collects every kid app whose category equals the folder's
                    // category. Kid apps keep their DAO order inside the folder.
                    if (zalvovexAppObject.getIfFolder() == 1) {
                        iwawahomeApp.setFolder(true);
                        iwawahomeApp.setAppName(zalvovexAppObject.getName());
                        for (int j = 0; j < kidApps.size(); j++) {
                            AppObject object = kidApps.get(j);
                            boolean iconLoaded = false;
                            int iconRes = 0;
                            if (zalvovexAppObject.getCategory().equals(object.getCategory())) {
                                // An entry has the form "package/activity":
                                // "com.example.game/com.example.game.Main" gives the package at
                                // index 0 and the activity class at index 1.
                                String[] mEntry = object.getEntry().split("/");
                                FolderAppInfo folderAppInfo = new FolderAppInfo();
                                // This name comes from the stored description. It is replaced by
                                // the activity label below when the description is empty.
                                folderAppInfo.setAppName(ConfigLoader.resolveAppName(activity, object.getDescription()));
                                folderAppInfo.setAppPackageName(mEntry[0]);
                                folderAppInfo.setmEntry(object.getEntry());
                                folderAppInfo.setAppMainClassName(mEntry[1]);
                                folderAppInfo.setAppIconUrl(object.getIcon());
                                KidHomeAppInfo kidHomeAppInfo = ConfigLoader.createKidHomeAppInfo(activity, object, false);
                                kidHomeAppInfo.setAppIconUrl(object.getIcon());
                                label:
                                for (ResolveInfo resolveInfo : appsList) {
                                    String resolveEntry = resolveInfo.activityInfo.packageName + '/' + resolveInfo.activityInfo.name;
                                    if (resolveEntry.equals(object.getEntry())) {
                                        iconRes = resolveInfo.getIconResource();
                                        try {
                                            Context packageContext = activity.createPackageContext(
                                                    resolveInfo.activityInfo.packageName,
                                                    Context.CONTEXT_IGNORE_SECURITY);
                                            if (TextUtils.isEmpty(object.getDescription())) {
                                                String name = resolveInfo.activityInfo.
                                                        loadLabel(activity.getPackageManager()).toString();
                                                name = (name == null) ? resolveInfo.activityInfo.packageName : name;
                                                folderAppInfo.setAppName(name);
                                                kidHomeAppInfo.setAppName(name);
                                            }
                                            // Above O_MR1 the theme-taking overload is used with
                                            // a null theme. The densities differ by branch.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                                kidHomeAppInfo.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XHIGH, null));
                                                folderAppInfo.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XHIGH, null));
                                            } else {
                                                kidHomeAppInfo.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XXHIGH));
                                                folderAppInfo.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XXHIGH));
                                            }
                                            iconLoaded = true;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (Resources.NotFoundException e) {
                                            // With no icon resource, only the folder item gets the
                                            // default launcher icon; iconLoaded stays false, so
                                            // the app is kept only if it belongs to this package.
                                            folderAppInfo.setAppIcon(resolveInfo.loadIcon(activity.getPackageManager()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break label;
                                    }
                                }
                                // An app from this package is kept even with no icon. An app from
                                // another package is kept only if its icon loaded. Kept apps go
                                // into the folder, into folderedEntries so the second pass skips
                                // them, and into the static activities list.
                                if (object.getEntry().split("/")[0].equals(activity.getPackageName()) || iconLoaded) {
                                    folderedEntries.add(object.getEntry());
                                    CrashHandlerApplication.activities.add(kidHomeAppInfo);
                                    folderDatas.add(folderAppInfo);
                                    mEntryList.add(object.getEntry());
                                }
                            }
                        }
                    }
                    // Every item from folderObjects is added, including folders that matched no
                    // apps; they carry an empty entry list and empty data.
                    folderEntry.setmEntry(mEntryList);
                    iwawahomeApp.setFolderEntry(folderEntry);
                    iwawahomeApp.setData(new FolderAppInfoData(folderDatas));
                    KidHomeAppInfoList.add(iwawahomeApp);

                    // Folders themselves are not added to the static activities list; only the
                    // apps inside them were added above.
                    if (iwawahomeApp.isFolder() == false) {
                        CrashHandlerApplication.activities.add(iwawahomeApp);
                    }
                }

                // Second pass: kid apps not placed in any folder become top-level items after all
                // folders, in DAO order, under the same keep rule as in the folders.
                for (int i = 0; i < kidApps.size(); i++) {
                    AppObject object = kidApps.get(i);
                    if (folderedEntries.contains(object.getEntry()) == false) {
                        KidHomeAppInfo homeApp = ConfigLoader.createKidHomeAppInfo(activity, object, false);
                        homeApp.setAppIconUrl(object.getIcon());
                        boolean iconLoaded = false;
                        int iconRes = 0;
                        for (ResolveInfo resolveInfo : appsList) {
                            String resolveEntry = resolveInfo.activityInfo.packageName + '/' + resolveInfo.activityInfo.name;
                            if (resolveEntry.equals(object.getEntry())) {
                                iconRes = resolveInfo.getIconResource();
                                Context packageContext;
                                try {
                                    packageContext = activity.createPackageContext(resolveInfo.activityInfo.packageName,
                                            Context.CONTEXT_IGNORE_SECURITY);
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                        homeApp.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XHIGH, null));
                                    } else {
                                        homeApp.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XXHIGH));
                                    }
                                    // An empty description falls back to the activity's label;
                                    // otherwise the description is resolved through
                                    // AppUtils.resolveString.
                                    if (TextUtils.isEmpty(object.getDescription())) {
                                        String name = resolveInfo.activityInfo.loadLabel(activity.getPackageManager()).toString();
                                        homeApp.setAppName(name);
                                    } else {
                                        homeApp.setAppName(AppUtils.resolveString(activity, object.getDescription()));
                                    }
                                    iconLoaded = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Resources.NotFoundException e) {

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The scan stops at the first matching activity whether or not
                                // loading succeeded. A Resources.NotFoundException is swallowed
                                // and leaves iconLoaded false.
                                break;

                            }
                        }

                        // The same rule as in the folder pass: an app from another package with no
                        // loaded icon is skipped.
                        boolean resolved = object.getEntry().split("/")[0].equals(activity.getPackageName());
                        if (!resolved && !iconLoaded) {
                            continue;
                        }

                        CrashHandlerApplication.activities.add(homeApp);
                        KidHomeAppInfoList.add(homeApp);

                    }
                }
            }
            list.addAll(KidHomeAppInfoList);
            return list;
        } else if (kidApps == null) {
            return list;
        }
        // Flat path: records are turned into items one by one in stored order, and no folders are
        // built.
        if (!kidApps.isEmpty()) {
            for (Object object : kidApps) {
                AppObject appObject = (AppObject) object;
                String entry = appObject.getEntry();
                String[] entryParts = entry.split("/");
                // This exact entry is skipped on this path regardless of show.
                if (entry.equals("com.ralnoro.zalvovex.iwawastore/com.ralnoro.zalvovex.iwawastore.ui.ZalvoVexGameBoxActivity")) {
                    continue;
                } else if (activity.getPackageName().equals(entryParts[0])) {
                    if (show == false && entry.contains("com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity")) {

                    } else {
                        KidHomeAppInfo homeApp = new KidHomeAppInfo();

                        String[] mEntry = appObject.getEntry().split("/");
                        homeApp.setAppPackageName(mEntry[0]);
                        homeApp.setAppMainClassName(mEntry[1]);
                        // The description is resolved as a string key and kept raw if resolving
                        // returns null or throws. An empty or null description uses the resolved
                        // "appname_null" string instead.
                        String appName = appObject.getDescription();
                        if (appName != null && !appName.isEmpty()) {
                            try {
                                String resolveName = AppUtils.resolveString(activity, appName);
                                appName = resolveName != null ? resolveName : appName;
                            } catch (Exception exception) {

                            }
                        } else {
                            appName = AppUtils.resolveString(activity, "appname_null");
                        }
                        homeApp.setAppName(appName);
                        homeApp.setmEntry(appObject.getEntry());
                        homeApp.setFolder(false);
                        homeApp.setAppIconUrl(appObject.getIcon());
                        homeApp.setData(new FolderAppInfoData(new ArrayList<>()));
                        homeApp.setFolderEntry(new FolderEntry());
                        list.add(homeApp);
                        CrashHandlerApplication.activities.add(homeApp);
                    }
                } else {
                    // Entries from other packages need a matching installed launcher activity. A
                    // record with no match produces no item.
                    for (ResolveInfo resolveInfo : apps) {
                        String resolveEntry = resolveInfo.activityInfo.packageName + '/' + resolveInfo.activityInfo.name;
                        if (resolveEntry.equals(entry)) {
                            KidHomeAppInfo homeApp = new KidHomeAppInfo();
                            int iconRes = resolveInfo.getIconResource();
                            try {
                                Context packageContext = activity.createPackageContext(resolveInfo.activityInfo.packageName,
                                        Context.CONTEXT_IGNORE_SECURITY);

                                homeApp.setAppGroup(false);
                                homeApp.setAppPackageName(resolveInfo.activityInfo.packageName);
                                homeApp.setmEntry(resolveEntry);
                                homeApp.setAppMainClassName(resolveInfo.activityInfo.name);
                                homeApp.setAppType(appObject.getCategory());
                                homeApp.setData(new FolderAppInfoData(new ArrayList<>()));
                                homeApp.setFolderEntry(new FolderEntry());
                                String name;
                                if (!TextUtils.isEmpty(appObject.getDescription())) {
                                    name = AppUtils.resolveString(activity, appObject.getDescription());
                                } else {
                                    name = resolveInfo.activityInfo.loadLabel(activity.getPackageManager()).toString();
                                    name = (name == null) ? resolveInfo.activityInfo.packageName : name;
                                }
                                homeApp.setAppName(name);

                                if (appObject.getIcon() != null) {
                                    homeApp.setAppIconUrl(appObject.getIcon());
                                }
                                // loadIcon gives a first icon; the density-specific drawable below
                                // then replaces it. If that lookup throws
                                // Resources.NotFoundException, the handler sets the resolveInfo
                                // icon again.
                                homeApp.setAppIcon(resolveInfo.activityInfo.loadIcon(activity.getPackageManager()));
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                    if (appObject.getIcon() != null) {
                                        System.out.println("object.getIcon()\uff1a" + appObject.getIcon());
                                        homeApp.setAppIconUrl(appObject.getIcon());
                                    }
                                    homeApp.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XHIGH, null));
                                } else {
                                    if (appObject.getIcon() != null) {
                                        homeApp.setAppIconUrl(appObject.getIcon());
                                    }
                                    homeApp.setAppIcon(packageContext.getResources().getDrawableForDensity(iconRes, DisplayMetrics.DENSITY_XXHIGH));
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // When the package context cannot be created, the break leaves the
                                // scan before list.add, so the app is left out. Other caught
                                // exceptions still add the partly filled item.
                                break;
                            } catch (Resources.NotFoundException notFoundException) {
                                System.out.println("NotFoundException");
                                homeApp.setAppIcon(resolveInfo.loadIcon(activity.getPackageManager()));
                                notFoundException.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.add(homeApp);
                            CrashHandlerApplication.activities.add(homeApp);
                        }
                    }

                }
            }
        }
        return list;
    }

    /**
     * refresh list data view
     */
    public static void refreshAppList(HomeBaseActivity2 activity, String kidIdPr) {

        // The list is rebuilt only when a session flag is set or the cached list is empty.
        // Otherwise the cached ZalvovexHomeApplication.pendingItems is kept unchanged.
        if (ZalvovexHomeApplication.sessionActive == true || ZalvovexHomeApplication.pendingItems.size() == 0) {
            // Names made only of digits in the loaded items are read as indexes into this array.
            String app_show_names[] = activity.getResources().getStringArray(R.array.kid_home_page_show_names);
            // Clearing in place keeps the same list object, so code holding a reference to
            // pendingItems sees the new contents.
            if (ZalvovexHomeApplication.pendingItems == null) {
                ZalvovexHomeApplication.pendingItems = new ArrayList<>();
            } else {
                ZalvovexHomeApplication.pendingItems.clear();
            }
            ArrayList<KidHomeAppInfo> placedApps = new ArrayList<>();
            // This call also clears and refills CrashHandlerApplication.activities.
            ArrayList<KidHomeAppInfo> KidHomeAppInfoList = AppListHelper.loadAppList(activity, kidIdPr);
            // A default app's description, shown as its name, is the index of its name in app_show_names.
            for (KidHomeAppInfo app : KidHomeAppInfoList) {
                // The regex allows 1 to 3 digits, so parseInt cannot overflow. With 10 names, "3"
                // becomes app_show_names[3], while "12" is out of range and kept as is.
                if (app.getAppName() != null && app.getAppName().matches("\\d{1,3}") && Integer.parseInt(app.getAppName()) < app_show_names.length) {
                    app.setAppName(app_show_names[Integer.parseInt(app.getAppName())]);
                }
            }
            System.out.println("KidHomeAppInfoList:" + KidHomeAppInfoList.size());
            // Resetting the flag means the next call reuses pendingItems unless that list is
            // empty.
            ZalvovexHomeApplication.sessionActive = false;
            List<KidHomeAppInfo> kidApps;
            HomeDataStore mDataManager = activity.getDataManager();
            synchronized (mDataManager) {
                // The saved layout for kidIdPr, in saved order. Its entries are compared below
                // with the freshly loaded items.
                kidApps = mDataManager.kidAppDao.getKidHomeApps(kidIdPr);
            }
            // With no saved layout, the loaded items are used in loaded order.
            if (kidApps == null) {
                for (KidHomeAppInfo app : KidHomeAppInfoList) {
                    ZalvovexHomeApplication.pendingItems.add(app);
                }

            } else {
                ArrayList<String> placedEntries = new ArrayList<>();
                // The saved order is kept: each saved folder or app is added to pendingItems at
                // its saved position, rebuilt from the current data.
                for (KidHomeAppInfo savedApp : kidApps) {
                    if (savedApp.isFolder()) {
                        FolderEntry folderEntry = savedApp.getFolderEntry();

                        // The folder's own entry is recorded first, so a loaded item with the same
                        // entry is not appended again at the end.
                        placedEntries.add(savedApp.getmEntry());
                        if (folderEntry == null) {
                            continue;
                        }
                        List<String> mEntrys = folderEntry.getmEntry();
                        ArrayList<FolderAppInfo> folderInfos = new ArrayList<>();
                        FolderAppInfo folderAppInfo = null;
                        if (mEntrys != null) {
                            ArrayList<String> missingEntries = new ArrayList<>();
                            // Each entry stored in the folder is looked up among the loaded items.
                            // A found app is copied into a FolderAppInfo and marked as placed, so
                            // it does not also appear at top level.
                            for (String string : mEntrys) {
                                boolean found = false;
                                for (KidHomeAppInfo homeAppInfo : KidHomeAppInfoList) {
                                    String mEntry = homeAppInfo.getmEntry();

                                    if (mEntry.equals(string)) {
                                        folderAppInfo = new FolderAppInfo();
                                        folderAppInfo.setAppIcon(homeAppInfo.getAppIcon());
                                        folderAppInfo.setAppIconUrl(homeAppInfo.getAppIconUrl());
                                        folderAppInfo.setmEntry(homeAppInfo.getmEntry());
                                        folderAppInfo.setAppName(homeAppInfo.getAppName());
                                        folderAppInfo.setAppPackageName(homeAppInfo.getAppPackageName());
                                        folderAppInfo.setAppMainClassName(homeAppInfo.getAppMainClassName());

                                        folderInfos.add(folderAppInfo);
                                        placedApps.add(homeAppInfo);
                                        placedEntries.add(homeAppInfo.getmEntry());
                                        found = true;
                                        break;
                                    }

                                }
                                if (found) {
                                    continue;
                                }
                                missingEntries.add(string);
                            }
                            // Entries no longer in the loaded list are removed from the saved
                            // folder after the loop, not during it. Saved entries [A, B, C] with B
                            // missing become [A, C].
                            mEntrys.removeAll(missingEntries);
                        }
                        FolderAppInfoData data = new FolderAppInfoData(folderInfos);
                        savedApp.setData(data);
                        // The folder is added even when none of its entries were found.
                        ZalvovexHomeApplication.pendingItems.add(savedApp);
                    } else {
                        String mEntry = savedApp.getmEntry();
                        // Only folders earlier in the saved order count here; an app listed before
                        // its folder is not yet in placedEntries.
                        if (placedEntries.contains(mEntry)) {
                            continue;
                        }
                        // A saved app is kept only if a loaded item has the same entry; otherwise
                        // it is dropped from the layout.
                        for (KidHomeAppInfo homeAppInfo : KidHomeAppInfoList) {
                            String entry = homeAppInfo.getmEntry();

                            if (entry.equals(mEntry)) {
                                savedApp.setAppIcon(homeAppInfo.getAppIcon());
                                savedApp.setmEntry(homeAppInfo.getmEntry());
                                savedApp.setAppIconUrl(homeAppInfo.getAppIconUrl());
                                savedApp.setData(new FolderAppInfoData(new ArrayList<FolderAppInfo>()));
                                savedApp.setFolderEntry(new FolderEntry());
                                savedApp.setAppPackageName(homeAppInfo.getAppPackageName());
                                savedApp.setAppMainClassName(homeAppInfo.getAppMainClassName());
                                placedApps.add(homeAppInfo);
                                // The freshly loaded item is stored, not savedApp, so current icons
                                // and names win.
                                ZalvovexHomeApplication.pendingItems.add(homeAppInfo);
                                break;
                            }
                        }
                    }
                }
                // Loaded items that no saved folder or app placed, such as newly enabled apps, are
                // appended after the saved layout in loaded order.
                for (KidHomeAppInfo app : KidHomeAppInfoList) {
                    if (placedEntries.contains(app.getmEntry()) == false) {
                        boolean alreadyPlaced = false;
                        for (KidHomeAppInfo placedApp : placedApps) {
                            String placedEntry = placedApp.getmEntry();
                            if (placedEntry.equals(app.getmEntry())) {
                                alreadyPlaced = true;
                                break;
                            }
                        }
                        if (alreadyPlaced) {
                            continue;
                        }
                        ZalvovexHomeApplication.pendingItems.add(app);
                    }
                }
            }
            // Storing the marker makes later loadAppList calls for this kid take the flat path
            // instead of rebuilding default folders.
            if (PrefsStore.getString(activity, kidIdPr) == null) {
                PrefsStore.putString(activity, kidIdPr, kidIdPr);
            }
            // The old rows are deleted before saving, and both calls use the data manager's active
            // kid id, not kidIdPr.
            activity.getDataManager().deleteKidAppsDrag(activity.getDataManager().getActiveKid().getId());
            activity.getDataManager().saveKidApps(activity.getDataManager().getActiveKid().getId(), ZalvovexHomeApplication.pendingItems);
            System.out.println("ZalvovexHomeApplication.pendingItems:" + ZalvovexHomeApplication.pendingItems.size());
        }
    }

    /**
     * Tries sources in order: decodeFile of skinDir + iconPath, the same string as an asset URI,
     * "/" + iconPath in this app's assets, then defaultIconPath. The last is used only for names
     * containing this package.
     */
    public static Bitmap loadIconBitmap(HomeBaseActivity2 activity, String entry, String iconPath, String skinDir, String defaultIconPath, Drawable drawable) {

        Bitmap bmp = null;
        // Without skinDir, only this app's assets at "/" + iconPath are tried before the fallback
        // below.
        if (skinDir != null) {
            bmp = AppUtils.getInstance().decodeFile(skinDir + iconPath);
            if (bmp == null) {
                bmp = loadBitmapFromUri(activity, skinDir + iconPath);

                if (bmp == null) {
                    bmp = loadBitmapFromUri(activity, '/' + iconPath);

                    if (bmp == null) {
                        // This test is a substring check on the entry, so the default icon is
                        // given only to entries containing this app's package name.
                        if (entry.contains(activity.getPackageName())) {
                            bmp = loadBitmapFromUri(activity, defaultIconPath);
                        } else {
                            return null;
                        }
                    }
                }
            }
        } else {

            bmp = loadBitmapFromUri(activity, '/' + iconPath);
        }
        // If a Drawable was supplied, null tells the caller to keep it. Otherwise the default path
        // is tried, so on the skinDir path the default may be loaded a second time.
        if (bmp == null) {
            if (drawable != null) {
                return null;
            } else {
                bmp = loadBitmapFromUri(activity, defaultIconPath);
            }
        }
        return bmp;

    }

    public static Bitmap loadBitmapFromUri(HomeBaseActivity2 activity, String uriStr) {
        InputStream is = null;
        Bitmap bmp = null;
        try {
            URI uri = new URI(uriStr);
            Context packageContext = activity;

            if (uri.getScheme() != null && uri.getHost() != null) {
                packageContext = activity.createPackageContext(
                        uri.getHost(),
                        Context.CONTEXT_IGNORE_SECURITY);
                is = packageContext.getResources().getAssets().open(uri.getPath().substring(1));
            } else {
                is = packageContext.getResources().getAssets().open(uri.getPath().substring(1));
            }

            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        if (bmp == null) {
            return null;
        }
        // The scaled copy keeps the source's own width and height, with filtering off.
        return Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
    }

    /**
     * The new canvas is offset pixels larger on every side: a 100x100 bitmap with offset 10 gives
     * 120x120, with the original drawn at (10, 10). A null or recycled input, or any caught
     * exception, returns null.
     */
    public static Bitmap addGlowBorder(Bitmap bmp, int offset) {
        if (bmp != null && !bmp.isRecycled()) {
            try {
                Bitmap bmpAlpha = bmp.extractAlpha();
                Bitmap bmpDrawable = Bitmap.createBitmap(
                        bmp.getWidth() + offset * 2, bmp.getHeight() + offset * 2,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpDrawable);

                Paint p = new Paint();
                // The alpha mask is drawn in blue at about half opacity and blurred outward by 15
                // pixels. Then the original is drawn over it, so only the halo outside the shape
                // shows. With an offset below 15, the outer part of the glow is cut off by the
                // canvas edge.
                p.setColor(0x7F0000FF);
                p.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));
                canvas.drawBitmap(bmpAlpha, offset, offset, p);
                bmpAlpha.recycle();

                canvas.drawBitmap(bmp, offset, offset, null);

                return bmpDrawable;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of msg with MD5 and returns 32 lowercase hex characters. Returns null
     * only if MD5 or UTF-8 is unavailable.
     */
    public static String md5Hex(String msg) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md5.digest(msg.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255. Values below 0x10 get a
                // leading zero, so every byte gives exactly two characters: 0x0A becomes "0a" and
                // -1 becomes "ff".
                int temp = aMessageDigest & 0xFF;
                if (temp < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(temp));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
