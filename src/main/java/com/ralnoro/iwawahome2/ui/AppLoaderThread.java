/*
 * Runs off the UI thread to save the activity's default app categories and to build the list of
 * launchable apps that belong to them. It first replaces every category in one database
 * transaction, holding a lock on the activity's data store. It then walks the launcher activities,
 * and for each one whose package matches a category it adds an AppObject, loads its icon into the
 * activity's shared icon field, waits 300 ms and sends message 0 to the activity's handler. It
 * finally saves the collected apps and posts message 1 after 300 ms. The thread reads and writes
 * the activity's public fields directly, so they must be filled before start().
 */
package com.ralnoro.iwawahome2.ui;

import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import app.data.UsageStatsDao;
import app.data.HomeDataStore;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.DefaultAppCategory;
import com.ralnoro.iwawahome2.enums.AccessStatus;

import java.util.ArrayList;
import java.util.List;

public final class AppLoaderThread extends Thread {
    public final KidRetrieveAppActivity activity;

    public AppLoaderThread(final KidRetrieveAppActivity kidRetrieveAppActivity) {
        super();
        this.activity = kidRetrieveAppActivity;
    }

    @Override
    public final void run() {
        if (this.activity.defaultAppCategories != null && this.activity.defaultAppCategories.size() > 0) {
            final HomeDataStore dataStore = this.activity.getDataManager();
            final List categories = this.activity.defaultAppCategories;
            // The lock covers the whole transaction, so this batch runs apart from any other block
            // synchronized on the same store instance.
            synchronized (dataStore) {
                final UsageStatsDao categoryDao = dataStore.usageStatsDao;
                final SQLiteDatabase writableDatabase = categoryDao.dbHelper.getWritableDatabase();
                // Store all default categories in one transaction
                writableDatabase.beginTransaction();
                try {
                    for (final DefaultAppCategory category : (List<DefaultAppCategory>) categories) {
                        categoryDao.replaceCategory(category);
                    }
                    // This is reached only if every replaceCategory call returned normally. If one
                    // throws, the catch logs it and endTransaction rolls back the whole batch, so
                    // the categories are saved all or none.
                    writableDatabase.setTransactionSuccessful();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    writableDatabase.endTransaction();
                }
            }
        }
        // Each match costs a 300 ms sleep, so 10 matching apps take at least 3 seconds. A package
        // listed in two categories yields two AppObjects.
        for (final ResolveInfo resolveInfo : this.activity.launcherActivities) {
            for (final DefaultAppCategory defaultAppCategory : (ArrayList<DefaultAppCategory>) this.activity.defaultAppCategories) {
                if (resolveInfo.activityInfo.packageName.equals(defaultAppCategory.getPackagetName())) {
                    final AppObject appObject = new AppObject();
                    // The entry has the form "package/activityClass", for example
                    // "com.example.app/com.example.app.MainActivity".
                    appObject.setEntry(resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name);
                    appObject.addOrAlterAuthStatus(this.activity.getDataManager().getActiveKidId(), AccessStatus.ENABLE.toString());
                    appObject.setCategory("OTHER");
                    this.activity.retrievedApps.add(appObject);
                    try {
                        // The icon field is a single slot that the next match overwrites. If
                        // loading fails, the exception is only logged, and the AppObject added
                        // just above stays in the list.
                        this.activity.icon = this.activity.createPackageContext(resolveInfo.activityInfo.packageName, 2).getResources().getDrawableForDensity(resolveInfo.getIconResource(), 480);
                        Thread.sleep(300L);
                        this.activity.messageHandler.sendEmptyMessage(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            if (this.activity.retrievedApps != null && this.activity.defaultAppCategories.size() > 0) {
                this.activity.getDataManager().saveApps(this.activity.retrievedApps);
            }
            // If saveApps throws, the catch skips this message.
            this.activity.messageHandler.sendEmptyMessageDelayed(1, 300L);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
