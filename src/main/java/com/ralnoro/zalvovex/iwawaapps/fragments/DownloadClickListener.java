/*
 * Handles the get/open button of a catalog row. If the row's package is in the fragment's
 * launchable set, it starts that app. Otherwise it records the package under the NULL category in
 * the data store and opens its store page, as an icon tap does.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.content.Intent;
import android.view.View;

import app.data.HomeDataStore;
import com.ralnoro.iwawahome2.beans.DefaultAppCategory;
import com.ralnoro.iwawahome2.enums.AppCategory;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

public final class DownloadClickListener implements View.OnClickListener {
    public final AppListFragment2.AppViewHolder holder;

    public DownloadClickListener(AppListFragment2.AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        AppListFragment2.AppViewHolder holder = this.holder;
        // This is the same set that decided the button label during binding, so the label and the
        // action agree.
        if (holder.getOuter().installedPackages.contains(holder.app.getPackageName())) {
            final Intent launchIntent = holder.getOuter().activity.getPackageManager()
                    .getLaunchIntentForPackage(this.holder.app.getPackageName());
            // NEW_TASK starts the launched app in its own task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            holder.getOuter().startActivity(launchIntent);
        } else {
            HomeDataStore dataManager = ((CrashHandlerApplication)holder.getOuter()
                    .getActivity().getApplicationContext()).getDataManager();
            DefaultAppCategory defaultAppCategory = new DefaultAppCategory(holder.app.getPackageName(),
                    AppCategory.NULL.toString());
            synchronized (dataManager) {
                dataManager.usageStatsDao.save(defaultAppCategory);
            }
            holder.openInStore(holder);
        }
    }
}
