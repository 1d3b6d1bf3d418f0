/*
 * Shows a filterable grid of catalog apps. When the view is created it fetches age steps from the
 * catalog service, then fetches one app list per age step and merges those lists into the shared
 * apps list, sorted by display name. applyFilters narrows that list by the selected age and
 * category and hands the result to the adapter. Spinner picks, retries and orientation changes
 * re-run filtering or loading. Install and uninstall events update the installed package set,
 * which decides whether each row offers open or get. Retrofit callbacks and event handlers run on
 * the main thread, so the shared fields are touched from one thread.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawaapps.app.AgeRange;
import com.ralnoro.zalvovex.iwawaapps.app.AgeStep;
import com.ralnoro.zalvovex.iwawaapps.app.AppInfo;
import com.ralnoro.zalvovex.iwawaapps.events.AppInstalledEvent;
import com.ralnoro.zalvovex.iwawaapps.events.AppUninstalledEvent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import common.AppStores;
import common.GridSpacingItemDecoration;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import app.net.ApiHosts;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppListFragment2 extends BaseFragment {

    // The spacing, in pixels, between games view
    private static final int GAME_GRID_HORIZONTAL_SPACING_RES_ID = R.dimen.game_grid_horizontal_spacing;
    private static final int GAME_GRID_VERTICAL_SPACING_RES_ID = R.dimen.game_grid_vertical_spacing;

    // The number of columns in the grid view
    private static final int GAMES_GRID_VIEW_COLUMNS_RES_ID = R.integer.games_grid_view_columns;

    /**
     * These views are looked up in onViewCreated. The code keeps exactly one of progressContainer
     * and contentContainer visible at a time. The message views take the grid's place for empty
     * and error states.
     */
    public View progressContainer;
    public View contentContainer;
    public RecyclerView recyclerView;

    public View messageContainer;
    public ImageView messageIcon;
    public TextView messageText;
    public TextView subMessageText;
    public Button retryButton;

    /**
     * Built in onCreate; every catalog request goes through it.
     */
    public AppService appService;
    /**
     * Holds the merged app lists from the age steps answered so far. It is null until the first
     * non-empty list arrives after the age steps were last loaded.
     */
    public List<AppInfo> apps;
    public LayoutInflater layoutInflater;

    /**
     * A selectedAge of -1 turns the age filter off, and a selectedCategory of "all" turns the
     * category filter off. Both start from the first entry of their resource arrays.
     */
    public int selectedAge;
    public int[] ageFilterValues;
    public String selectedCategory;
    public String[] categoryFilterValues;
    /**
     * Ids of the age steps whose app list was fetched successfully, so later loadApps rounds skip
     * them.
     */
    public HashSet loadedAgeIds;
    /**
     * Maps an age step id to its age step, which turns an app's age id into an age range for
     * filtering and for the row label.
     */
    public HashMap<String, AgeStep> ageStepMap;
    /**
     * pendingRequests counts the failed app-list requests in the current loadApps round, and
     * requestCount counts the requests sent; both are reset at the start of each round.
     */
    public int pendingRequests;
    private int requestCount;

    /**
     * Maps each value in the category values array to the display name at the same index.
     */
    public HashMap categoryNames;

    public List<AgeStep> ageSteps;
    /**
     * Packages that have a launcher activity, kept in insertion order; install and uninstall
     * events keep the set current.
     */
    public LinkedHashSet<String> installedPackages;

    /**
     * Each flag swallows the first selection callback of its spinner, so only later picks change
     * the filter.
     */
    public boolean skipAgeSelection = true;
    public boolean skipCategorySelection = true;

    public GridSpacingItemDecoration itemDecoration;

    /**
     * Column count read from resources and reread on orientation change; the item decoration and
     * each row's layout params share it.
     */
    public int gridColumns;

    public AppListAdapter adapter;

    @Override
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPageShown() {
        refresh();
    }

    public final void loadApps() {
        // Sends one request for each age step that has an apps URL and has not loaded yet. A null
        // or empty age step list makes this a no-op.
        if (ageSteps != null && ageSteps.size() != 0) {
            pendingRequests = 0;
            requestCount = 0;
            for (final AgeStep ageStep : ageSteps) {

                if (!TextUtils.isEmpty(ageStep.getAppsUrl())
                        && !loadedAgeIds.contains(ageStep.getId())) {
                    // requestCount reaches its final value only when the loop ends. The callbacks
                    // are posted to the main thread, which is also running this loop, so they
                    // always compare against the full count.
                    requestCount++;
                    final Call<List<AppInfo>> call = appService.getApps(ageStep.getAppsUrl());
                    call.enqueue(new Callback<List<AppInfo>>() {
                        @Override
                        public void onFailure(final Call<List<AppInfo>> call, final Throwable t) {
                            // Counts this failed request toward the same total that the
                            // unsuccessful-response path compares with the number of requests sent.
                            pendingRequests++;
                            if (pendingRequests < requestCount) {
                                return;
                            }

                            // On this branch, only a 408 status or a message containing "timed
                            // out" leads to a shown message.
                            if (t instanceof HttpException) {
                                HttpException exception = (HttpException) t;
                                int statusCode = exception.code();
                                String error = exception.getMessage();
                                if (statusCode == 408 || error.contains("timed out")) {
                                    showMessage(R.string.connection_time_out_error);
                                }
                            } else if (t instanceof SocketTimeoutException) {
                                showMessage(R.string.connection_time_out_error);
                            } else {
                                showMessage(R.string.failed_to_get_info);
                            }
                        }

                        @Override
                        public void onResponse(final Call<List<AppInfo>> call,
                                      final retrofit2.Response<List<AppInfo>> response) {
                            Response res = response.raw();
                            if (res.isSuccessful()) {
                                // Marking the id as loaded on success keeps a retry from fetching
                                // this age step again.
                                loadedAgeIds.add(ageStep.getId());

                                List<AppInfo> temp = response.body();
                                if (temp != null && temp.size() > 0) {
                                    // The first non-empty list becomes apps as it is, and
                                    // packageNames starts empty for it. Later lists are appended
                                    // and the whole list is re-sorted by display name.
                                    if (apps == null) {
                                        apps = temp;
                                        if (packageNames == null) {
                                            packageNames = new HashSet<>();
                                        } else {
                                            packageNames.clear();
                                        }
                                    } else {
                                        apps.addAll(temp);
                                        Collections.sort(apps, new AppInfo.DisplayNameComparator());
                                    }

                                    for (AppInfo item : temp) {
                                        packageNames.add(item.getPackageName());
                                    }

                                    applyFilters();
                                } else if (apps == null) {
                                    applyFilters();
                                }
                            } else {
                                pendingRequests++;
                                // The failure message appears only once this count reaches the
                                // number of requests sent. With 4 requests, the fourth counted
                                // failure shows it.
                                if (pendingRequests >= requestCount) {
                                    showMessage(R.string.failed_to_get_info);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public final void loadAgeSteps() {
        // When age steps are already known, this shows the current results if any apps exist and
        // the progress view otherwise, then fetches only the age steps not yet loaded. Without age
        // steps it requests them first.
        if (ageSteps != null && ageSteps.size() > 0) {
            if (apps != null && ageSteps.size() > 0) {
                applyFilters();
            } else {
                contentContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
            }

            loadApps();
        } else {
            contentContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);

            Locale locale = Locale.getDefault();
            // The language tag is sent as language-country, e.g. en-US for an English locale in
            // the US. The SDK level is sent as systemVersion.
            String lang = locale.getLanguage() + "-" + locale.getCountry();
            Call<List<AgeStep>> call = appService.getAgeSteps(lang,
                    String.valueOf(Build.VERSION.SDK_INT));
            call.enqueue(new Callback<List<AgeStep>>() {
                @Override
                public void onFailure(final Call<List<AgeStep>> call, final Throwable t) {
                    if (t instanceof HttpException) {
                        HttpException exception = (HttpException) t;
                        int statusCode = exception.code();
                        String error = exception.getMessage();
                        if (statusCode == 408 || error.contains("timed out")) {
                            showMessage(R.string.connection_time_out_error);
                        }
                    } else if (t instanceof SocketTimeoutException) {
                        showMessage(R.string.connection_time_out_error);
                    } else {
                        showMessage(R.string.failed_to_get_info);
                    }
                }

                @Override
                public void onResponse(final Call<List<AgeStep>> call,
                              final retrofit2.Response<List<AgeStep>> response) {
                    boolean success = false;
                    Response res = response.raw();
                    if (res.isSuccessful()) {
                        // A successful, non-empty answer replaces the age steps, clears apps and
                        // the loaded set, rebuilds the id map and starts a fresh loadApps round.
                        ageSteps = response.body();
                        if (ageSteps != null && ageSteps.size() > 0) {

                            apps = null;

                            loadedAgeIds = new HashSet();
                            ageStepMap = new HashMap<>();
                            for (AgeStep ageStep : ageSteps) {
                                ageStepMap.put(ageStep.getId(), ageStep);
                            }

                            loadApps();

                            success = true;
                        }
                    }

                    // A non-success status and a success with an empty body both end up here. A
                    // 408 code or "timed out" in the status message picks the timeout text; for
                    // example, a 200 with an empty list shows the generic failure text.
                    if (!success) {
                        String error = res.message();
                        if (res.code() == 408 || (!TextUtils.isEmpty(error) && error.contains(
                                "timed out"))) {
                            showMessage(R.string.connection_time_out_error);
                        } else {
                            showMessage(R.string.failed_to_get_info);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the visible list from apps on every call. An app is kept when no age is selected,
     * or when the selected age lies within its age step's range with both ends included, and when
     * the category is "all" or matches. With selectedAge 5, an app in range 3–6 stays and one in
     * range 7–10 is dropped.
     */
    public final void applyFilters() {
        ArrayList<AppInfo> items = new ArrayList();
        AgeRange ageRange;
        if (apps != null && apps.size() > 0) {
            for (AppInfo item : apps) {
                ageRange = ageStepMap.get(item.getAge()).getAgeRange();
                if ((selectedAge != -1
                        && (selectedAge < ageRange.getStartAge() || selectedAge > ageRange
                        .getEndAge()))) {
                    continue;
                }

                if (selectedCategory.equals("all") || selectedCategory.equals(item.getCategory())) {
                    items.add(item);
                }
            }
        }

        // The adapter gets a new list object each time, so later changes to apps do not reach it
        // until the next filter.
        if (adapter != null) {
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }

        // An empty result shows the no-result message with no retry button. In both cases the
        // progress view is hidden and the content is shown.
        if (items.size() == 0) {
            messageIcon.setImageResource(R.drawable.ic_tixing);
            messageText.setText(R.string.no_game_found);
            subMessageText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
        }

        progressContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the grid with a message and a retry button. The no-network text gets its own icon
     * and a check-network hint; every other id gets the generic icon and a try-later hint.
     */
    public final void showMessage(int messageId) {
        recyclerView.setVisibility(View.GONE);

        messageText.setText(messageId);
        if (messageId == R.string.no_network_error) {
            messageIcon.setImageResource(R.drawable.ic_wuwangluo);
            subMessageText.setText(R.string.check_network);
        } else {
            messageIcon.setImageResource(R.drawable.ic_tixing);
            subMessageText.setText(R.string.try_again_later);
        }

        subMessageText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.VISIBLE);

        progressContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    public int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // lastOrientation starts as undefined, so the first configuration change always counts.
        // Only a change of orientation rereads the column count, and the decoration and each row's
        // layout params pick up the new count when the rows are rebound.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;

            gridColumns = getResources().getInteger(GAMES_GRID_VIEW_COLUMNS_RES_ID);

            itemDecoration.numColumns = gridColumns;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The HTTP cache holds 4*1024*1024 = 4,194,304 bytes in the app's cache directory; the
        // interceptor is given this fragment.
        Cache cache = new Cache(getContext().getCacheDir(), 4*1024*1024);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new CacheInterceptor(this))
                .build();
        Retrofit.Builder b = new Retrofit.Builder();
        b.baseUrl(ApiHosts.url("https://api.appcatalog.example/catalog/apps/v0/"));
        b.client(okHttpClient);
        b.addConverterFactory(GsonConverterFactory.create(new com.google.gson.Gson()));
        // answers come on the main thread, as Retrofit does on a device
        b.callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(getContext()));

        // appService has to exist before onViewCreated calls loadAgeSteps, and the fragment
        // lifecycle runs onCreate first.
        appService = b.build().create(AppService.class);

        installedPackages = new LinkedHashSet<>();
        // Collects each package that has an ACTION_MAIN and CATEGORY_LAUNCHER activity. A package
        // with several such activities is stored once.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
        for(ResolveInfo resolveInfo: packages){
            String packageName = resolveInfo.activityInfo.packageName;
            installedPackages.add(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_progress_recyclerview, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppInstalledEvent event) {
        // Only a package that was not already in the set triggers a rebind.
        if (!installedPackages.contains(event.packageName)) {
            installedPackages.add(event.packageName);
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridColumns = getResources().getInteger(GAMES_GRID_VIEW_COLUMNS_RES_ID);
        progressContainer = view.findViewById(R.id.progress_container);
        TextView progressText = view.findViewById(R.id.progress_text);
        ProgressBar progressBar = view.findViewById(android.R.id.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(0x7F857570, PorterDuff.Mode.MULTIPLY);

        contentContainer = view.findViewById(R.id.content_container);
        recyclerView = view.findViewById(R.id.recycler_view);

        int startSpacing = getResources().getDimensionPixelSize(GAME_GRID_HORIZONTAL_SPACING_RES_ID);
        int spacing = getResources().getDimensionPixelSize(GAME_GRID_VERTICAL_SPACING_RES_ID);
        itemDecoration = new GridSpacingItemDecoration();
        itemDecoration.numColumns = gridColumns;
        itemDecoration.startSpacing = startSpacing;
        itemDecoration.minorSpacing = spacing;

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // Prevent changing items causing flashing animation
        recyclerView.setItemAnimator(null);

        adapter = new AppListAdapter();
        // Ids are row positions, so they identify slots rather than apps.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        messageContainer = view.findViewById(R.id.message_container);
        messageIcon = view.findViewById(R.id.iv_graphic);
        messageText = view.findViewById(R.id.txt_message);
        subMessageText = view.findViewById(R.id.txt_submessage);
        retryButton = view.findViewById(R.id.btn_message_action);
        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry checks connectivity first. When connected, it reruns loadAgeSteps, which
                // fetches only what has not loaded yet.
                if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    loadAgeSteps();
                } else {
                    showMessage(R.string.no_network_error);
                }
            }
        });

        ageFilterValues = getResources().getIntArray(R.array.age_filter_values);
        categoryFilterValues = getResources().getStringArray(R.array.category_filter_values);
        // Spinner positions index these values arrays, so each names array must line up with its
        // values array by index.
        selectedAge = ageFilterValues[0];
        selectedCategory = categoryFilterValues[0];

        final Spinner ageSpinner = activity.findViewById(R.id.spinner_age);
        String[] ageFilterNames = getResources().getStringArray(R.array.age_filter_keys);
        ArrayAdapter<String> ageListAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, ageFilterNames);
        ageListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageListAdapter);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback only clears the flag, so the initial selection leaves
                // selectedAge at its default.
                if (skipAgeSelection) {
                    skipAgeSelection = false;
                } else {
                    selectedAge = ageFilterValues[position];
                    // Filtering waits until apps exist. An earlier pick is still stored and
                    // applies when the lists arrive.
                    if (apps != null && apps.size() != 0) {
                        applyFilters();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Spinner categorySpinner = activity.findViewById(R.id.spinner_category);
        String[] categoryFilterNames = getResources().getStringArray(R.array.category_filter_names);
        categoryNames = new HashMap();
        // Pairs values and names by index, so the names array needs at least as many entries as
        // the values array.
        for (int index = 0; index < categoryFilterValues.length; ++index) {
            categoryNames.put(categoryFilterValues[index], categoryFilterNames[index]);
        }

        ArrayAdapter<String> categoryListAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, categoryFilterNames);
        categoryListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryListAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (skipCategorySelection) {
                    skipCategorySelection = false;
                } else {
                    selectedCategory = categoryFilterValues[position];
                    if (apps != null && apps.size() != 0) {
                        applyFilters();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // On the first load, no network means the no-network message shows instead of a request
        // being sent.
        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            loadAgeSteps();
        } else {
            showMessage(R.string.no_network_error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppUninstalledEvent event) {
        if (installedPackages.contains(event.packageName)) {
            installedPackages.remove(event.packageName);
            refresh();
        }
    }

    public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<AppInfo> items;

        @Override
        public int getItemCount() {
            // A null or empty items list gives a count of 0.
            return this.items != null && this.items.size() != 0 ? this.items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppViewHolder) {
                AppInfo app = items.get(position);
                final AppViewHolder viewHolder = (AppViewHolder) holder;
                viewHolder.app = app;
                RequestManager requestManager = Glide.with(viewHolder.iconView.getContext());
                requestManager.load(app.getIconUrl()).placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default).into(viewHolder.iconView);
                final String name = app.getName();

                if (!TextUtils.isEmpty(name)) {
                    viewHolder.nameText.setText(name);
                } else {
                    viewHolder.nameText.setText(app.getPackageName());
                }

                // An empty or unmapped category shows a fixed fallback label instead of a display
                // name.
                if (!TextUtils.isEmpty(app.getCategory()) && categoryNames.containsKey(app.getCategory())) {
                    viewHolder.categoryText.setText((String) categoryNames.get(app.getCategory()));
                } else {
                    viewHolder.categoryText.setText("Unknow");
                }

                // The age id is looked up in ageStepMap, and the step's start and end ages are
                // formatted into suitable_age_range.
                AgeRange range = ageStepMap.get(app.getAge()).getAgeRange();
                viewHolder.ageText.setText(getString(R.string.suitable_age_range, Integer.toString(range.getStartAge()), Integer.toString(range.getEndAge())));

                // The button reads open for a launchable package and get otherwise, which matches
                // the branch DownloadClickListener takes.
                if (installedPackages.contains(app.getPackageName())) {
                    viewHolder.downloadButton.setText(R.string.open);
                } else {
                    viewHolder.downloadButton.setText(R.string.get);
                }
            }

            // Every row, whatever its holder type, gets GridSLM layout params with the current
            // column count, in a single section that starts at position 0.
            View itemView = holder.itemView;
            GridSLM.LayoutParams headerlp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
            headerlp.setSlm(GridSLM.ID);
            headerlp.setNumColumns(gridColumns);
            headerlp.setFirstPosition(0);
            itemView.setLayoutParams(headerlp);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vType) {
            // All rows use one layout, so the view type is ignored.
            View view = layoutInflater.inflate(R.layout.app_item_green, parent, false);
            return new AppViewHolder(view);
        }
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public AppInfo app;

        public final ImageView iconView;

        public void openInStore(AppViewHolder holder) {
            String LOCKED_MODE_APP = null;

            final String pkgName = "com.android.vending";
            String[] supportedAppStore = null;
            String local = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

            try {
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The locale string is language_country, e.g. zh_CN.
                if (local.equals("zh_CN"))
                    supportedAppStore = AppStores.supportedAppStore_CN;
                else if(local.startsWith("ru"))
                    supportedAppStore = AppStores.supportedAppStore_RU;

                if(supportedAppStore == null){
                    boolean installed = false;
                    try {
                        installed = activity.getPackageManager().getApplicationInfo(pkgName, 0) != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(!installed)
                        LOCKED_MODE_APP = null;
                    else
                        LOCKED_MODE_APP = pkgName;
                }
                else{
                    for(int i = 0; i < supportedAppStore.length; ++i){
                        boolean installed = false;
                        try {
                            installed = AppListFragment2.this.activity.getPackageManager()
                                    .getApplicationInfo(supportedAppStore[i], 0) != null;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(installed){
                            LOCKED_MODE_APP = supportedAppStore[i];
                            break;
                        }
                    }
                }

                if (LOCKED_MODE_APP != null){
                    marketIntent.setPackage(LOCKED_MODE_APP);
                }

                marketIntent.setData(Uri.parse("market://details?id=" + holder.app.getPackageName()));
                // NEW_TASK combined with CLEAR_TASK starts the store in a task that is cleared
                // first.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppListFragment2.this.startActivity(marketIntent);
            } catch (Exception e) {
                try {
                    final String url = "http://play.google.com/store/apps/details?id=" + holder.app.getPackageName()
                            + "&hl=" + local;
                    AppListFragment2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        public final TextView nameText;
        public final TextView ageText;
        public final TextView categoryText;

        public final Button downloadButton;

        /**
         * Both click listeners are attached once per holder and read app at click time, so
         * rebinding the holder to another app needs no new listeners.
         */
        public AppViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_app_icon);
            iconView.setOnClickListener(new AppIconClickListener(this));

            nameText = view.findViewById(R.id.txt_app_name);
            ageText = view.findViewById(R.id.txt_age);
            categoryText = view.findViewById(R.id.txt_category);

            downloadButton = view.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new DownloadClickListener(this));
        }

        /**
         * Lets the listener classes reach the owning fragment's data and activity.
         */
        AppListFragment2 getOuter() {
            return AppListFragment2.this;
        }
    }
}
