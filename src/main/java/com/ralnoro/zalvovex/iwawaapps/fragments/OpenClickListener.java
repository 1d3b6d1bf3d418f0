/*
 * Launches the exact activity of a row's current item. It builds a launcher intent for that
 * component with new-task and reset-task-if-needed flags and starts it from the fragment's
 * activity. Any failure, such as the activity no longer existing, is printed and ignored.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

public final class OpenClickListener implements View.OnClickListener {
    public final AppListFragment.AppViewHolder holder;
    public OpenClickListener(AppListFragment.AppViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ResolveInfo r = holder.item.info;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            ComponentName cn = new ComponentName(r.activityInfo.packageName,
                    r.activityInfo.name);

            intent.setComponent(cn);
            holder.getFragment().activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
