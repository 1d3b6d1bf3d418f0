/*
 * Lists the launchable apps whose packages are in the shared packageNames set, in one sectioned
 * list where each row has open and uninstall buttons. loadLaunchableApps asks the package manager
 * for launcher activities, keeps those in packageNames, sorts them by label and fills
 * installedApps and appsByPackage. AppAdapter.buildItems turns installedApps into one header item
 * followed by one item per app, and switches between the list and the empty message. Data is
 * loaded in onCreate, before any views exist. onViewCreated must assign emptyView and recyclerView
 * before it creates the adapter, because the adapter's constructor sets their visibility.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawaapps.events.AppInstalledEvent;
import com.ralnoro.zalvovex.iwawaapps.events.AppUninstalledEvent;
import com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity;
import com.ralnoro.zalvovex.iwawahome.R;
import com.tonicartos.superslim.LayoutManager;

import app.gallery.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppListFragment extends BaseFragment {
    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    /**
     * Launcher ResolveInfo entries filtered by packageNames and sorted by display label; null
     * until a load finds at least one launcher activity.
     */
    public ArrayList installedApps;
    public AppAdapter adapter;
    /**
     * Maps package name to ResolveInfo. If a package has several launcher activities, all of them
     * stay in installedApps, but the map keeps only the last one put.
     */
    public HashMap appsByPackage;
    /**
     * Message container shown in place of the list when there are no apps to show.
     */
    public View emptyView;
    public Button actionButton;
    /**
     * One list row. Header rows have a null info, and every item of a build carries the same
     * sectionCount, the app count plus one for the header.
     */
    public final class AppItem {
        public final boolean isHeader;
        public final int sectionCount;
        public final ResolveInfo info;

        public AppItem(boolean isHeader, ResolveInfo info, int sectionCount) {
            this.isHeader = isHeader;
            this.info = info;
            this.sectionCount = sectionCount;
        }
    }
    /**
     * infoView is not set by the constructor; onCreateViewHolder assigns it right after creating
     * the holder.
     */
    public final class SectionViewHolder extends RecyclerView.ViewHolder {
    	public TextView infoView;
        public AppItem item;

        public SectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameView;
        public final View progressContainer;
        public final FancyButton uninstallButton;
        public final FancyButton openButton;

        public AppItem item;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.txt_name);

            progressContainer = itemView.findViewById(R.id.progress_container);
            // Nothing in this class shows the progress area again, so it is hidden once when the
            // holder is created.
            progressContainer.setVisibility(View.GONE);

            TextView progressMessageView = itemView.findViewById(R.id.txt_msg);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

            uninstallButton = itemView.findViewById(R.id.btn_delete);
            uninstallButton.setText(getString(R.string.uninstall));
            // Both listeners keep the holder rather than an item, and they read holder.item when
            // clicked, so they follow each rebinding of a recycled row.
            uninstallButton.setOnClickListener(new UninstallClickListener(this));

            openButton = itemView.findViewById(R.id.btn_action);
            openButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            openButton.setFocusBackgroundColor(getResources().getColor(R.color.green_pressed));
            openButton.setBorderColor(getResources().getColor(R.color.green_normal));
            openButton.setTextColor(getResources().getColor(R.color.green_normal));
            openButton.setText(getString(R.string.open));
            openButton.setOnClickListener(new OpenClickListener(this));
        }

        /**
         * Gives the listener classes access to the outer fragment, which they use to start
         * activities.
         */
        public AppListFragment getFragment() {
            return AppListFragment.this;
        }
    }

    public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList items;

        public AppAdapter() {
            buildItems();
        }

        /**
         * Rebuilds the rows from installedApps. For example, three apps give four items with
         * sectionCount 4, and the header shows 3. recyclerView and emptyView must already be set,
         * because both branches change their visibility.
         */
        public final void buildItems() {
            items = new ArrayList();
            if (installedApps != null && installedApps.size() > 0) {
                final int sectionCount = installedApps.size() + 1;
                items.add(new AppItem(true, null, sectionCount));
                Iterator iterator = installedApps.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = (ResolveInfo) iterator.next();
                    AppItem item = new AppItem(false, info, sectionCount);
                    items.add(item);
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final long getItemId(int position) {
            // Positions serve as stable ids. This only holds because the rows are replaced all at
            // once and followed by notifyDataSetChanged, never edited one at a time.
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            AppItem appItem = (AppItem) items.get(position);
            // Type 1 is the header and 0 is an app row, matching the two branches of
            // onCreateViewHolder.
            return appItem.isHeader ? 1 : 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppItem item = (AppItem) items.get(position);
            if (holder instanceof SectionViewHolder) {
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.item = item;
                // Shows the app count, which is sectionCount minus the header.
                sectionHolder.infoView.setText("" + (sectionHolder.item.sectionCount - 1));
            } else {
                AppViewHolder appHolder = (AppViewHolder) holder;
                appHolder.item = item;
                final ResolveInfo info = appHolder.item.info;
                // load icon
                PackageManager pm = activity.getPackageManager();
                appHolder.icon.setImageDrawable(info.activityInfo.loadIcon(pm));

                // load name
                appHolder.nameView.setText(info.activityInfo.loadLabel(pm));

                boolean isSystem = false;
                try {
                    final ApplicationInfo appInfo = pm.getApplicationInfo(info.activityInfo.packageName, 0);
                    final int flags = appInfo.flags;
                    // Counts as a system app only if it is preinstalled and has not been updated.
                    // Updated system apps and packages whose lookup fails keep isSystem false, so
                    // their uninstall button stays enabled.
                    isSystem = (flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Every binding sets all the button's colours and its enabled state in both
                // branches, because a recycled holder may still carry the state of another app.
                if(isSystem) {
                    int disableColor = getResources().getColor(android.R.color.darker_gray);
                    appHolder.uninstallButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    appHolder.uninstallButton.setFocusBackgroundColor(getResources().getColor(android.R.color.transparent));
                    appHolder.uninstallButton.setBorderColor(disableColor);
                    appHolder.uninstallButton.setTextColor(disableColor);
                    appHolder.uninstallButton.setEnabled(false);
                } else {
                    appHolder.uninstallButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    appHolder.uninstallButton.setFocusBackgroundColor(getResources().getColor(R.color.green_pressed));
                    appHolder.uninstallButton.setBorderColor(getResources().getColor(R.color.green_normal));
                    appHolder.uninstallButton.setTextColor(getResources().getColor(R.color.green_normal));
                    appHolder.uninstallButton.setEnabled(true);
                }
            }
            View itemView = holder.itemView;
            LayoutManager.LayoutParams layoutParams = (LayoutManager.LayoutParams) itemView.getLayoutParams();
            // Every row uses the linear section manager with first position 0, forming a single
            // section headed by the item at position 0.
            layoutParams.setSlm(LayoutManager.SECTION_MANAGER_LINEAR);
            layoutParams.setFirstPosition(0);
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.listview_download_section_header, parent, false);
                SectionViewHolder holder = new SectionViewHolder(view);
                ((TextView) view.findViewById(R.id.txt_section_title)).setText(R.string.installed);
                ((FancyButton) view.findViewById(R.id.btn_batch_action)).setVisibility(View.GONE);
                holder.infoView = view.findViewById(R.id.txt_info);
                holder.infoView.setVisibility(View.VISIBLE);
                return holder;
            } else {
                View view = inflater.inflate(R.layout.listview_download_item, parent, false);
                return new AppViewHolder(view);
            }
        }
    }

    /**
     * Does nothing when packageNames is null or empty or the query returns nothing, so any earlier
     * lists stay as they were. Any exception is printed and swallowed.
     */
    public final void loadLaunchableApps() {
        try {
            if(packageNames != null && packageNames.size() > 0) {
                final PackageManager pm = activity.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
                if (list != null && list.size() > 0) {
                    installedApps = new ArrayList();
                    appsByPackage = new HashMap();
                    for (ResolveInfo r : list) {
                        String packageName = r.activityInfo.packageName;
                        if (packageNames.contains(packageName)) {
                            installedApps.add(r);
                            appsByPackage.put(packageName, r);
                        }
                    }
                    // Sorts by the label each entry loads from the package manager.
                    if (installedApps.size() > 1) {
                        Collections.sort(installedApps, new ResolveInfo.DisplayNameComparator(pm));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refresh() {
        // An existing non-empty list is not reloaded here, so callers that need fresh data call
        // loadLaunchableApps first.
        if (installedApps == null || installedApps.size() == 0) {
            loadLaunchableApps();
        }
        // The adapter exists only after onViewCreated, so a call to refresh that comes earlier
        // just loads the data.
        if(adapter != null) {
            adapter.buildItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPageShown() {
        refresh();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here means installedApps is ready when onViewCreated builds the adapter.
        loadLaunchableApps();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onCreateViewHolder, which inflates rows with it.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_progress_recyclerview, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppInstalledEvent event) {
        // A full reload, as on a removal: the list may not have been loaded before the catalogue
        // named its packages, and refresh does not reload a non-empty list.
        if(packageNames.contains(event.packageName)) {
            loadLaunchableApps();
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppUninstalledEvent event) {
        // Only packages that are currently listed trigger a reload, which covers removals made
        // outside this screen too.
        if(appsByPackage.containsKey(event.packageName)) {
            loadLaunchableApps();
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View msgContainer = view.findViewById(R.id.message_container);

        this.emptyView = msgContainer;
        ((ImageView)view.findViewById(R.id.iv_graphic)).setImageResource(R.drawable.ic_tixing);
        ((TextView)view.findViewById(R.id.txt_message)).setText(R.string.no_game_exist_download_first);
        ((TextView)view.findViewById(R.id.txt_submessage)).setVisibility(View.GONE);
        this.actionButton = view.findViewById(R.id.btn_message_action);
        this.actionButton.setText(R.string.goto_download);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host's pager to its first page. The host must be an
                // ZalvoVexAppActivity.
                ZalvoVexAppActivity appActivity = (ZalvoVexAppActivity) activity;
                appActivity.viewPager.setCurrentItem(0);
            }
        });

        this.recyclerView = view.findViewById(R.id.recycler_view);

        // The spacing decoration uses a span count of 1 to match the single-column list.
        int spacing = getResources()
                .getDimensionPixelSize(R.dimen.game_list_horizontal_spacing);
        GridSpacingDecoration is = new GridSpacingDecoration();
        is.spanCount = 1;
        is.spacing = spacing;
        this.recyclerView.addItemDecoration(is);
        // The superslim LayoutManager is required, because onBindViewHolder casts every row's
        // layout params to its LayoutParams.
        this.recyclerView.setLayoutManager(new LayoutManager(activity));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(null);
        // Created only after recyclerView and emptyView are set, since the constructor's
        // buildItems uses both.
        this.adapter = new AppAdapter();
        this.adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(adapter);
    }
}
