/*
 * Shows one app list of a channel as a paged grid. It first displays either the list cached for
 * this list id and locale or the items passed in the intent, and it may then fetch pages from the
 * server. The ApiRequestHolder receives this activity as its ApiCallback. In that role, onSuccess
 * appends each page to loadedItems, replaces the adapter data, and writes the list, a day marker
 * and an end-of-list marker to LocalCache under keys built from cacheKey. The adapter's onLoadMore
 * advances pageNumber and calls requestPage, guarded by loading and nextLoadState.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import app.family.FamilyUtils;
import app.instant.channel.KidBaseActivity;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.net.ApiRequestHolder;
import app.util2.AppUtils;

import core.LocalCache;

import recycler.ItemAdapter;

import callback.RequestCallback;

import adapters.ApplistAdapter;

import retrofit2.Call;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.bean.AppBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ApplistBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ApplistItemsBean;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.TitleBar;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZalvoVexInstantChannelCategoryActivity extends KidBaseActivity implements TitleBar.OnBackClickListener, ItemAdapter.OnItemChildClickListener, ItemAdapter.OnItemClickListener, ItemAdapter.OnLoadMoreListener, ApiCallback {
    public ApplistBean categoryData;
    public int titleBgColor;
    public String applistId;

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public LinearLayout watchLayout;
    public ApplistAdapter applistAdapter;
    public GridLayoutManager layoutManager;
    public int columnCount;
    public String cacheKey;
    public String dayUpdateKey;
    public String nextLoadKey;
    /**
     * Non-null once the server has reported that there is no next page, either now or on an
     * earlier visit restored from LocalCache; from then on onLoadMore does nothing.
     */
    public String nextLoadState;
    public Gson gson;
    public ApiRequestHolder presenter;
    /**
     * The last page requested, at pageSize items per page; it starts at 1 and is sent as the page
     * parameter.
     */
    public int pageNumber = 1;
    public final int pageSize = 24;
    /**
     * Non-zero only after a cache restore: the number of items the next request should fetch in
     * one go from page 1, so that all restored pages are reloaded together.
     */
    public int pendingMaxResults = 0;
    /**
     * Accumulates only the items fetched during this activity's life; it starts empty, so the
     * first successful response replaces whatever the adapter showed from the cache or the intent.
     */
    public ApplistItemsBean loadedItems;
    /**
     * True while the request started in onCreate is outstanding; onSuccess and onError clear it,
     * and onLoadMore checks it.
     */
    public boolean loading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montessori_category);

        initNumberLogin();

        // These extras are used without checks: the title is read from categoryData, and
        // titleBgColor is passed to getColor, so the caller must supply a list bean and a color
        // resource id.
        categoryData = (ApplistBean) getIntent().getSerializableExtra("iwawainstantchanne_category_data");
        titleBgColor = getIntent().getIntExtra("iwawainstantchanne_title_bg", 0);
        applistId = getIntent().getStringExtra("iwawainstantchanne_app_list_id");
        channelId = getIntent().getStringExtra("iwawainstantchanne_channel_id");

        popShown = getIntent().getBooleanExtra("isAdmobSuccessful", false);

        recyclerView = findViewById(R.id.rv_montessori_category_list);
        watchLayout = findViewById(R.id.ll_watch);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(titleBgColor));
        titleBar.setTitleText(categoryData.getTitle());
        titleBar.setOnBackClickListener(this);

        boolean isKidHideAds = getDataManager().getBooleanSetting("key_hide_premium_dialog_button_ads");
        watchLayout.setVisibility(isKidHideAds ? View.GONE : View.VISIBLE);

        columnCount = getResources().getInteger(R.integer.montessori_columns);


        presenter = new ApiRequestHolder(new FamilyUtils(12),this);

        gson = new Gson();

        loadedItems = new ApplistItemsBean();
        loadedItems.setItems(new ArrayList<>());

        // Builds a locale tag: language en with country US gives en-US, an empty country gives
        // just en, and an empty language with country US gives US.
        sourceId = Locale.getDefault().getLanguage() + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : (TextUtils.isEmpty(Locale.getDefault().getLanguage()) ? "" : "-") + Locale.getDefault().getCountry());
        // Example: applistId 42 with en-US gives cacheKey 42en-US, day key day_updata42en-US and
        // end key next_load_enable42en-US, so each list and locale is cached separately.
        cacheKey = applistId + sourceId;
        dayUpdateKey = "day_updata" + cacheKey;
        nextLoadKey = "next_load_enable" + cacheKey;

        String localItemsJson = LocalCache.getInstance(getApplicationContext()).get(cacheKey);
        ApplistItemsBean categoryContentBean = new ApplistItemsBean();
        // Without cached JSON the intent's items are shown. With it, pageNumber becomes the number
        // of pages the cached items fill, rounded up: 50 items gives 50/24 = 2 with remainder 2,
        // so 3 pages and pendingMaxResults 72.
        if (TextUtils.isEmpty(localItemsJson)) {
            categoryContentBean.setItems(categoryData.getApplistItems());
        } else {
            categoryContentBean = gson.fromJson(localItemsJson, ApplistItemsBean.class);
            pageNumber = categoryContentBean.getItems().size() / pageSize;
            if (categoryContentBean.getItems().size() % pageSize != 0) {
                pageNumber++;
            }
            pendingMaxResults=pageNumber*pageSize;
        }

        applistAdapter = new ApplistAdapter(R.layout.item_iwawainstantchannel_category_content, categoryContentBean.getItems());
        applistAdapter.onItemChildClickListener = this;
        applistAdapter.onItemClickListener = this;

        // enable load more and attach the adapter to the list
        applistAdapter.loadMoreListener = this;
        applistAdapter.nextLoadEnable = true;
        applistAdapter.loadMoreEnable = true;
        applistAdapter.loading = false;
        if (applistAdapter.recyclerView == null) {
            applistAdapter.recyclerView = recyclerView;
        }

        layoutManager = new GridLayoutManager(ApplicationImpl.instance, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(applistAdapter);

        String isDayUpdate = LocalCache.getInstance(getApplicationContext()).get(dayUpdateKey);
        nextLoadState = LocalCache.getInstance(getApplicationContext()).get(nextLoadKey);
        // An end marker stored on an earlier visit ends paging at once. Otherwise the first
        // request is made automatically only when no day marker is cached yet; onSuccess writes
        // that marker after any successful response.
        if (nextLoadState != null) {
            applistAdapter.loadMoreEnd();
        } else {
            if (isDayUpdate == null) {
                // Set before the request so that onLoadMore calls from the adapter are ignored
                // until onSuccess or onError clears it.
                loading = true;
                requestPage();
            }
        }

    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    public final void onItemChildClick(ItemAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.rl_game:
                app = (AppBean) adapter.data.get(position);
                boolean invalid = isStorageLow(app.getPackageName());
                if (invalid) {
                    return;
                }
                boolean isSeniorAccount = AppUtils.canUseFeature(app.getAccountAuth());
                if (isSeniorAccount) {
                    showSeniorAccount();
                } else {
                    openStore();
                }
                break;
        }

    }

    @Override
    public final void onItemClick(ItemAdapter adapter, View view, int position) {
        app = (AppBean) adapter.data.get(position);
        showOptionMenu(app.getPackageName(), app.getAccountAuth(), view);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        columnCount = getResources().getInteger(R.integer.montessori_columns);
        if (layoutManager != null && applistAdapter != null) {
            layoutManager.setSpanCount(columnCount);
            applistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSuccess(Object data) {
        System.out.println("getDataSuccess");
        System.out.println(gson.toJson(data));
        // Cleared before the null check, so even a null response allows later load-more requests.
        loading=false;
        if (data == null) {
            return;
        }
        // Each page is appended to loadedItems, and the adapter then points at that same list.
        // After a cache restore, the first response (page 1 with pendingMaxResults items)
        // therefore replaces the cached items instead of adding to them.
        ApplistItemsBean applistItemsBean = (ApplistItemsBean) data;
        loadedItems.setPagination(applistItemsBean.getPagination());
        loadedItems.getItems().addAll(applistItemsBean.getItems());
        List<AppBean> newItems = loadedItems.getItems();
        if (newItems == null) {
            newItems = new ArrayList<>();
        }
        applistAdapter.data = newItems;
        applistAdapter.notifyDataSetChanged();
        // The whole accumulated list is cached as JSON, so the next visit restores every page
        // fetched so far; the day marker written next keeps onCreate from fetching automatically
        // on later visits.
        LocalCache.getInstance(getApplicationContext()).store.put(cacheKey, gson.toJson(loadedItems));
        LocalCache.getInstance(getApplicationContext()).put(dayUpdateKey, dayUpdateKey);
        // A null next page URL means the list is complete: the adapter shows its end state, and
        // the end marker is kept both in memory and in LocalCache, which blocks onLoadMore now and
        // on later visits.
        if (loadedItems.getPagination().getNext_page_url() == null) {
            applistAdapter.loadMoreEnd();
            nextLoadState = nextLoadKey;
            LocalCache.getInstance(getApplicationContext()).put(nextLoadKey, nextLoadState);
        } else if (applistAdapter.getLoadMoreViewCount() != 0) {
            // finish the current load and reset the footer
            applistAdapter.loading = false;
            applistAdapter.nextLoadEnable = true;
            applistAdapter.loadMoreView.loadMoreStatus = 1;
            // Otherwise, when a load-more footer exists, it is reset for the next page; it sits
            // after the headers and items, so 1 header and 48 items puts it at position 49.
            int headerCount = applistAdapter.getHeaderLayoutCount();
            applistAdapter.notifyItemChanged(applistAdapter.data.size() + headerCount);
        }
    }

    @Override
    public final void onError(String message) {
        // Clearing the guard lets the adapter ask for more again after it shows its failed
        // load-more state.
        loading=false;
        applistAdapter.loadMoreFail();
    }


    @Override
    public final void onLoadMore() {
        System.out.println("onLoadMoreRequested:" + loading + nextLoadState);
        if (loading || nextLoadState != null) {
            return;
        }
        pageNumber++;
        requestPage();
    }

    public final void requestPage() {
        Map<String, String> params = new HashMap<>();
        params.put("applistId", applistId);
        params.put("language", sourceId);
        // The first request after a cache restore refetches all restored pages at once. With 3
        // restored pages, pageNumber is lowered by one and page 1 is requested with maxResults 72.
        // pendingMaxResults is then reset, so later requests ask for page pageNumber with 24
        // items.
        if (pendingMaxResults!=0){
            pageNumber--;
            params.put("page", "1");
            params.put("maxResults", "" + pendingMaxResults);
            pendingMaxResults=0;
        }else {
            params.put("page", "" + pageNumber);
            params.put("maxResults", "" + pageSize);
        }
        // The call is kept on the presenter and enqueued asynchronously through a RequestCallback
        // built with that presenter, which was given this activity as its ApiCallback in onCreate.
        Call<ApplistItemsBean> call = ApiClient.getInstance().getApiService().fetchAppList(params);
        presenter.call = call;
        System.out.println(call.request().url());
        ((Call) presenter.call).enqueue(new RequestCallback(presenter, 2));
    }


}
