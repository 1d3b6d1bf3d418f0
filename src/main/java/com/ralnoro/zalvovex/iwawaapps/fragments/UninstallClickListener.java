/*
 * Opens the system uninstall prompt for the package of the holder's current item, passing it as a
 * "package:" URI. The prompt is started from the fragment, and no result is read back here.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class UninstallClickListener implements View.OnClickListener {
    public final AppListFragment.AppViewHolder holder;
    public UninstallClickListener(AppListFragment.AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        String packageName = holder.item.info.activityInfo.packageName;
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packageName));
        holder.getFragment().startActivity(intent);
    }
}
