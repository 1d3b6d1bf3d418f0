/*
 * Handles a tap on an app icon in the catalog grid. It records the tapped package under the NULL
 * app category in the application's data store, then opens that app's store page through the row's
 * holder.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.view.View;

import app.data.HomeDataStore;
import com.ralnoro.iwawahome2.beans.DefaultAppCategory;
import com.ralnoro.iwawahome2.enums.AppCategory;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

public final class AppIconClickListener implements View.OnClickListener {
    public final AppListFragment2.AppViewHolder holder;

    public AppIconClickListener(AppListFragment2.AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        AppListFragment2.AppViewHolder viewHolder = this.holder;
        HomeDataStore dataManager = ((CrashHandlerApplication)viewHolder.getOuter().getActivity().getApplicationContext()).getDataManager();
        DefaultAppCategory defaultAppCategory = new DefaultAppCategory(holder.app.getPackageName(), AppCategory.NULL.toString());
        // The save runs while holding the data store's monitor. The store is reached through the
        // activity's application context, so the fragment must still be attached to an activity
        // when the tap arrives.
        synchronized (dataManager) {
            dataManager.usageStatsDao.save(defaultAppCategory);
        }
        holder.openInStore(viewHolder);
    }
}
