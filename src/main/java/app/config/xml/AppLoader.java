/*
 * Builds the ordered list of launcher entries for the home screen on a background thread, keyed by
 * "package/class" strings. loadInBackground queries launcher activities and drops those named in
 * the filter and priority config lists, plus this app's own launch activity and one fixed store
 * activity. It puts preferred apps first and the rest in label order, then reconciles the list
 * against stored AppObjects. Stored rows with no matching activity are deleted, and activities
 * with no stored row get new entries. The last result is cached in apps and re-delivered on start;
 * a reload is forced by PackageChangeReceiver broadcasts, an empty cache, or a locale or density
 * change.
 */
package app.config.xml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.loader.content.AsyncTaskLoader;

import app.callbacks.SystemApiHelper;
import app.data.HomeDataStore;
import app.register2.RegisterConfig2;

import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.AppObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class AppLoader extends AsyncTaskLoader<List<AppEntry>> {
    /**
     * Passed to every KidsConfigParser.readAppPackages call, so it selects which filter, priority
     * and preferred lists apply.
     */
    public final int mode;
    public final PackageManager packageManager;
    public final HomeDataStore dataSource;
    /**
     * Last delivered result; null before the first load and after onReset, which makes
     * onStartLoading force a load.
     */
    public List<AppEntry> apps;
    /**
     * Created lazily on the first onStartLoading and registered by its own constructor; onReset
     * unregisters it and sets it back to null.
     */
    public PackageChangeReceiver packageReceiver;

    /**
     * Density and configuration seen at the previous start; onStartLoading compares against them
     * to detect changes that alter labels or icons.
     */
    public final DisplayState displayState = new DisplayState();

    public AppLoader(Context activity, int type, HomeDataStore source) {
        super(activity);
        this.mode = type;
        this.dataSource = source;
        this.packageManager = this.getContext().getPackageManager();
    }

    @Override
    public List<AppEntry> loadInBackground() {
        // Matches every activity that shows in a launcher, across all installed packages.
        Intent launchIntent = new Intent("android.intent.action.MAIN", null);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> launcherApps = this.packageManager.queryIntentActivities(launchIntent, 0);
        // Keys in this list are excluded from the result; the loop below removes any launcher
        // activity whose key, or alias target key, appears here.
        ArrayList<String> filterApps = KidsConfigParser.readAppPackages(getContext(), this.mode, "filter_apps");
        Intent homeIntent = packageManager.getLaunchIntentForPackage(getContext().getPackageName());

        String homePackageName;
        // The home key is built in the same "package/class" form as the launcher keys so
        // contains() can match it; without a launch component, the bare package name is added
        // instead.
        if (homeIntent != null && homeIntent.getComponent() != null) {
            String packageName = homeIntent.getComponent().getPackageName();
            String className = homeIntent.getComponent().getClassName();
            homePackageName = packageName + "/" + className;
        } else {
            homePackageName = getContext().getPackageName();
        }
        filterApps.add(homePackageName);
        filterApps.add("com.ralnoro.zalvovex.iwawastore/" +
                "com.ralnoro.zalvovex.iwawastore.ui.ZalvoVexGameBoxActivity");

        // Priority apps are also appended to the exclusion list, so they never appear in this
        // loader's result.
        ArrayList<String> priorityApps = KidsConfigParser.readAppPackages(getContext(), this.mode, "priority_apps");
        if (priorityApps.size() > 0) {
            filterApps.addAll(priorityApps);
        }

        Iterator<ResolveInfo> launcherIterator = launcherApps.iterator();

        while (launcherIterator.hasNext()) {
            ResolveInfo launcherInfo = (ResolveInfo) launcherIterator.next();
            String componentName = launcherInfo.activityInfo.packageName + "/" + launcherInfo.activityInfo.name;
            String targetName = null;
            // targetActivity is set for an activity alias, so an alias is excluded when either its
            // own name or the activity it points to is filtered.
            if (launcherInfo.activityInfo.targetActivity != null) {
                targetName = launcherInfo.activityInfo.packageName + "/" + launcherInfo.activityInfo.targetActivity;
            }
            if (filterApps.contains(componentName)
                    || targetName != null && filterApps.contains(targetName)) {
                launcherIterator.remove();
            }
        }

        List<ResolveInfo> sortedApps;
        if (launcherApps.size() == 0) {
            sortedApps = new ArrayList<>();
        } else {
            // Maps each remaining key to its ResolveInfo; if two entries share a key, the later
            // one wins.
            HashMap<String, ResolveInfo> appMap = new HashMap<>();

            for (ResolveInfo info : launcherApps) {
                String packageName = info.activityInfo.packageName;
                String className = info.activityInfo.name;
                appMap.put(packageName + "/" + className, info);
            }

            sortedApps = new ArrayList<>();
            // Each preferred key that is installed moves to the front in config order. For
            // example, preferred [B, A] with launcher [A, C, B] yields [B, A] followed by C.
            ArrayList<String> preferredApps = KidsConfigParser.readAppPackages(getContext(), this.mode, "preferred_apps");
            Iterator<String> preferredIterator = preferredApps.iterator();

            while (preferredIterator.hasNext()) {
                String componentName = (String) preferredIterator.next();
                if (appMap.containsKey(componentName)) {
                    ResolveInfo info = appMap.get(componentName);
                    sortedApps.add(info);
                    // Removing the moved entry keeps the addAll below from adding it a second
                    // time.
                    launcherApps.remove(info);
                }
            }

            if (launcherApps.size() > 1) {
                // DisplayNameComparator loads each activity's label through the PackageManager, so
                // the non-preferred remainder is ordered by visible name.
                Collections.sort(launcherApps, new ResolveInfo.DisplayNameComparator(this.packageManager));
            }
            sortedApps.addAll(launcherApps);
        }

        List<AppObject> allApps;
        // Reads are serialized on the data store object shared with other users of HomeDataStore.
        synchronized (this.dataSource) {
            allApps = this.dataSource.appDao.getAllApps();
        }

        ArrayList<AppEntry> unassignedList = new ArrayList<>();
        Iterator<AppObject> appIterator = allApps.iterator();
        // Evaluated once, outside the loop, for all internal entries.
        boolean isInstalled = RegisterConfig2.isKidsHomeInstalled(getContext());

        nextApp:
        while (appIterator.hasNext()) {
            AppObject appEntry = (AppObject) appIterator.next();
            // Entries under this app's own package are internal shortcuts and are kept without a
            // ResolveInfo; the ZalvoVexAppActivity entry is kept only when isKidsHomeInstalled is
            // true.
            if (appEntry.getEntry().startsWith(getContext().getPackageName())) {
                if (isInstalled || !appEntry.getEntry().contains("com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity")) {
                    unassignedList.add(new AppEntry(getContext(), appEntry, null));
                }
            } else {
                // Linear search of the ordered list; each matched ResolveInfo is removed, so after
                // the outer loop sortedApps holds only launcher activities with no stored row.
                Iterator<ResolveInfo> sortedIterator = sortedApps.iterator();

                while (sortedIterator.hasNext()) {
                    ResolveInfo sortedItem = (ResolveInfo) sortedIterator.next();
                    String packageName = sortedItem.activityInfo.packageName;
                    String className = sortedItem.activityInfo.name;
                    String packName = packageName + "/" + className;
                    if (appEntry.getEntry().equals(packName)) {
                        AppEntry entry = new AppEntry(getContext(), appEntry, sortedItem);
                        entry.loadLabel(getContext());
                        unassignedList.add(entry);
                        sortedIterator.remove();
                        // Jumps to the next stored row, skipping the deletion below.
                        continue nextApp;
                    }
                }

                //did not find when iterating the apps list
                this.dataSource.deleteKidApp(appEntry.getEntry());
                this.dataSource.deleteApp(appEntry.getEntry());
                appIterator.remove();
            }
        }

        if (sortedApps.size() > 1) {
            Iterator<ResolveInfo> debugIterator = sortedApps.iterator();

            while (debugIterator.hasNext()) {
                ResolveInfo remainingItem = (ResolveInfo) debugIterator.next();
                String remainingPackage = remainingItem.activityInfo.packageName;
            }
        }

        // Unmatched launcher activities are appended after all stored rows, in
        // preferred-then-label order. Each gets a new AppObject whose fields other than the key
        // are fixed defaults.
        for (ResolveInfo remainingApp : sortedApps) {
            String packageName = remainingApp.activityInfo.packageName;
            String className = remainingApp.activityInfo.name;
            String packName = packageName + "/" + className;
            AppObject appEntry = new AppObject(packName, null, null, false, "NULL", "", 0);
            AppEntry entry = new AppEntry(getContext(), appEntry, remainingApp);
            entry.loadLabel(getContext());
            unassignedList.add(entry);
        }

        return unassignedList;
    }

    @Override
    public void deliverResult(List<AppEntry> data) {
        this.isReset();
        // The result is cached even when the loader is stopped, so the next onStartLoading can
        // re-deliver it without a reload.
        this.apps = data;
        if (this.isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onStartLoading() {
        // Hands the cached list to the UI immediately, so the old list stays visible while any
        // reload below runs.
        if (this.apps != null) {
            List<AppEntry> cached = this.apps;
            isReset();
            this.apps = cached;
            if (this.isStarted()) {
                super.deliverResult(cached);
            }
        }

        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageChangeReceiver(this);
        }
        Resources resources = this.getContext().getResources();
        DisplayState configDiff = this.displayState;
        boolean needsRefresh = false;
        Configuration configuration = resources.getConfiguration();
        // updateFrom copies the new configuration and returns a bit mask of the fields that
        // changed; only the locale bit is checked.
        int configDiffMask = configDiff.config.updateFrom(configuration);

        boolean configDensityChanged = false;
        // density starts at 0, so the first start records the real value and counts as a change.
        if (configDiff.density != resources.getDisplayMetrics().densityDpi) {
            configDiff.density = resources.getDisplayMetrics().densityDpi;
            configDensityChanged = true;
        }
        boolean configLocaleChanged = (configDiffMask & ActivityInfo.CONFIG_LOCALE) != 0;
        if (configLocaleChanged || configDensityChanged) {
            needsRefresh = true;
        }
        // takeContentChanged also clears the flag that onContentChanged set while the loader was
        // stopped.
        if (this.takeContentChanged() || this.apps == null || needsRefresh) {
            this.forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Only the running load is cancelled; the cached apps and the receiver stay.
        this.cancelLoad();
    }

    @Override
    public void onCanceled(List<AppEntry> data) {
        super.onCanceled(data);
    }

    @Override
    public void onReset() {
        super.onReset();
        this.cancelLoad();
        if (this.apps != null) {
            this.apps = null;
        }
        // Unregistering here keeps the receiver from outliving the loader; clearing the field lets
        // a later start create and register a new one.
        if (this.packageReceiver != null) {
            this.getContext().unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
    }

    public static final class DisplayState {
        public int density;
        public final Configuration config = new Configuration();
    }

    /**
     * Turns package installs, removals, changes and external-storage availability events into
     * onContentChanged calls on the owning loader.
     */
    public static final class PackageChangeReceiver extends BroadcastReceiver {
        public final AppLoader loader;

        public PackageChangeReceiver(AppLoader owner) {
            this.loader = owner;
            // Package events carry a package: URI, so that filter needs the data scheme. The
            // external-applications actions have no data, so they get a separate filter without a
            // scheme, which would otherwise never match them.
            IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            packageFilter.addDataScheme("package");
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
            mediaFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
            // On API 34 and later, both filters are registered through SystemApiHelper rather than
            // directly on the context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                SystemApiHelper.registerMediaScanReceiver(owner.getContext(), this, packageFilter);
                SystemApiHelper.registerMediaScanReceiver(owner.getContext(), this, mediaFilter);
            } else {
                owner.getContext().registerReceiver(this, packageFilter);
                owner.getContext().registerReceiver(this, mediaFilter);
            }
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A started loader reloads at once; a stopped one keeps the change flag, which
            // onStartLoading reads through takeContentChanged.
            this.loader.onContentChanged();
        }
    }
}
