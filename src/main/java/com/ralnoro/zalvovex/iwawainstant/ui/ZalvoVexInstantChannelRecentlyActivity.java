/*
 * Shows the recently used instant items of the active kid for one channel, in a grid that reuses
 * the category layout. onCreate reads the list from the data manager's recently DAO while holding
 * the data manager's lock. onMessageEvent reloads the list the same way whenever a
 * RecentlyChangedEvent arrives on the main thread. Item clicks follow the same flow as the
 * category screen: a storage check, then an account check leading to the store or the option menu,
 * with the chosen item kept in the inherited recentlyItem field.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import org.greenrobot.eventbus.Subscribe;

import recycler.ItemAdapter;

import adapters.RecentlyAdapter;

import event.RecentlyChangedEvent;

import common.SpacingDecoration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.HomeDataStore;
import app.helper.AppListHelper;
import app.instant.channel.KidBaseActivity;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.bean.ApplistItemsBean;
import com.ralnoro.iwawahome2.beans.KidInstantRecently;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.TitleBar;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class ZalvoVexInstantChannelRecentlyActivity extends KidBaseActivity implements TitleBar.OnBackClickListener, ItemAdapter.OnItemChildClickListener, ItemAdapter.OnItemClickListener {
    public int titleBgColor;

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public LinearLayout watchLayout;
    public RecentlyAdapter adapter;
    public GridLayoutManager layoutManager;
    public int columnCount;

    /**
     * Item spacing in dp, converted to pixels when the decoration is added in onCreate.
     */
    public final int spacingSpan = 6;

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    public final void onItemChildClick(ItemAdapter itemAdapter, View view, int position) {
        System.out.println("onItemChildClick");
        switch (view.getId()) {
            case R.id.rl_game:
                recentlyItem = (KidInstantRecently) itemAdapter.data.get(position);
                boolean invalid = isStorageLow(recentlyItem.getGamePackagename());
                if (invalid) {
                    return;
                }
                boolean isSeniorAccount = AppUtils.canUseFeature(recentlyItem.getAccountAuth());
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
        recentlyItem = (KidInstantRecently) adapter.data.get(position);
        showOptionMenu(recentlyItem.getGamePackagename(), recentlyItem.getAccountAuth(), view);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        columnCount = getResources().getInteger(R.integer.montessori_columns);
        if (layoutManager != null && adapter != null) {
            layoutManager.setSpanCount(columnCount);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecentlyChangedEvent event) {
        System.out.println("RecentlyChangedEvent----------------");
        RecentlyAdapter recentlyAdapter = adapter;
        HomeDataStore dataManager = getDataManager();
        String kidId = getDataManager().getActiveKidId();
        String currentChannelId = channelId;
        ArrayList recentlyList;
        synchronized (dataManager) {
            recentlyList = dataManager.instantRecentlyDao.getInstantRecently(kidId, currentChannelId);
        }
        if (recentlyList == null) {
            recentlyList = new ArrayList<>();
        }
        recentlyAdapter.data = recentlyList;
        recentlyAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montessori_category);

        initNumberLogin();

        // The title color extra must be a color resource id because it goes to getColor; channelId
        // must be set here because the DAO lookup below filters by it.
        titleBgColor = getIntent().getIntExtra("iwawainstantchanne_title_bg", 0);
        channelId= getIntent().getStringExtra("iwawainstantchanne_channel_id");

        recyclerView = findViewById(R.id.rv_montessori_category_list);
        watchLayout = findViewById(R.id.ll_watch);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(titleBgColor));
        titleBar.setTitleText(getString(R.string.recent));
        titleBar.setOnBackClickListener(this);

        boolean isKidHideAds = getDataManager().getBooleanSetting("key_hide_premium_dialog_button_ads");
        watchLayout.setVisibility(isKidHideAds ? View.GONE : View.VISIBLE);

        columnCount = getResources().getInteger(R.integer.montessori_columns);

        ApplistItemsBean categoryContentBean = new ApplistItemsBean();
        categoryContentBean.setItems(new ArrayList<>());

        // The same locale tag as on the category screen, such as en-US, stored in the inherited
        // sourceId field.
        sourceId = Locale.getDefault().getLanguage() + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : (TextUtils.isEmpty(Locale.getDefault().getLanguage()) ? "" : "-") + Locale.getDefault().getCountry());

        HomeDataStore dataManager = getDataManager();
        String kidId = getDataManager().getActiveKidId();
        String currentChannelId = channelId;
        ArrayList recentlyList;
        synchronized (dataManager) {
            recentlyList = dataManager.instantRecentlyDao.getInstantRecently(kidId, currentChannelId);
        }
        adapter = new RecentlyAdapter(R.layout.item_iwawainstantchannel_category_content, recentlyList);
        adapter.onItemChildClickListener = this;
        adapter.onItemClickListener = this;

        // The decoration is added only when the list has none, so spacing is not applied twice to
        // the same RecyclerView.
        if (recyclerView.getItemDecorationCount()==0){
            SpacingDecoration decoration = new SpacingDecoration();
            decoration.spacing = AppListHelper.dpToPx(this, spacingSpan);
            recyclerView.addItemDecoration(decoration);
        }


        layoutManager = new GridLayoutManager(ApplicationImpl.instance, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

}
