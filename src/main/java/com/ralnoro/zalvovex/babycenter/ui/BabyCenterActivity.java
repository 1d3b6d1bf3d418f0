/*
 * Shows a game screen with two tabs, home and category, that share one RecyclerView; switching
 * tabs swaps the adapter and a fresh GridLayoutManager with that tab's column count. For the
 * current tab, server data and a cached copy are loaded in parallel, and isHomeTab decides which
 * bean either path parses. Server JSON is also written back to the cache file the next cache load
 * reads. Installed games come from gameManager into gameMap and gamePackages and are rebuilt on
 * game events and on results from the activities this one opens. A VIP dialog starts purchases
 * through BillingHelper, whose callbacks update ownedSkus and the dialog, while a frame animation
 * plays an idle loop and tab-switch transitions.
 */
package com.ralnoro.zalvovex.babycenter.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.ralnoro.zalvovex.babycenter.adapter.BabyCenterCategoryAdapter;
import com.ralnoro.zalvovex.babycenter.adapter.BabyCenterHomeAdapter;
import com.ralnoro.zalvovex.babycenter.base.BabyCenterBaseActivity;
import com.ralnoro.zalvovex.babycenter.entity.BabycenterCategoryBean;
import com.ralnoro.zalvovex.babycenter.entity.BabycenterNewestBean;
import com.ralnoro.zalvovex.babycenter.entity.CategoryAppsBean;
import com.ralnoro.zalvovex.babycenter.entity.SerializableMap;
import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.babycenter.library.animation.AnimationFrame;
import com.ralnoro.zalvovex.babycenter.library.animation.FrameAnimationView;
import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import dialogs.BaseDialogFragment;
import com.ralnoro.zalvovex.babycenter.utils.DownloadInfoCache;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.event.GamesChangedEvent;
import com.ralnoro.zalvovex.iwawagames.game.GameInfo;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.BabycenterGame;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;
import com.ralnoro.iwawahome2.utils.BillingHelper;
import com.ralnoro.iwawahome2.utils.billing.Inventory;
import com.ralnoro.iwawahome2.utils.billing.Purchase;
import com.ralnoro.iwawahome2.utils.billing.PurchaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BabyCenterActivity extends BabyCenterBaseActivity implements View.OnClickListener, BillingHelper.OnPurchaseListener {
    private BabyCenterHomeAdapter homeAdapter;
    private BabyCenterCategoryAdapter categoryAdapter;

    @BindView(R.id.iv_babycenter)
    ImageView mIvBabycenter;
    @BindView(R.id.iv_game_home)
    TextView mBtnGameHome;
    @BindView(R.id.iv_game_category)
    TextView mBtnGameHomeCategory;
    @BindView(R.id.rl_type)
    RelativeLayout mRlType;
    @BindView(R.id.rl_navigation)
    RelativeLayout mRlnavigation;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.fl_type_home)
    RelativeLayout mFlTypeHome;
    @BindView(R.id.fl_type_category)
    RelativeLayout mFlTypeCategory;
    @BindView(R.id.progress_container)
    View mProgressContainer;
    @BindView(R.id.frame_animation)
    FrameAnimationView mFrameAnimationView;
    @BindView(R.id.numberlogin_layout)
    NumberLoginLayout mNumberLoginLayout;

    private GridLayoutManager layoutManager;

    //homeAdapter data
    public List<DownloadInfo> newApps;
    public List<DownloadInfo> recommendedApps;
    /**
     * Backing list of the home adapter: three header pseudo-items from buildHeaderItems followed
     * by oftenApps. It is rebuilt in place with clear/addAll, never reassigned. The home item
     * click indexes it by adapter position, so its order must match what the adapter shows.
     */
    public List<DownloadInfo> homeItems = new ArrayList<>();
    public List<DownloadInfo> oftenApps = new ArrayList<>();
    /**
     * Starts as the same list as newApps. It is the list new-game clicks index into, so a click
     * position is resolved against it, not against homeItems.
     */
    public List<DownloadInfo> shownNewApps;

    //categoryAdapter data
    public List<CategoryAppsBean> categoryApps;

    private BillingHelper billingHelper;
    private VipDialog vipDialog;
    /**
     * SKU of the purchase in flight. onPurchaseFinished counts a successful purchase only when its
     * SKU equals this value.
     */
    private String pendingSku;

    /**
     * Read by loadDoInBackground and onFinisheds to choose between the home bean and the category
     * bean and their cache files. It must be set before a load for that tab starts, as showHomeTab
     * does.
     */
    private boolean isHomeTab = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babycenter);
        // Views must be bound before initViews, which reads and configures them straight away.
        ButterKnife.bind(this);
        initViews();
        loadNewestData();

        // If the scan has not finished, installed games are filled in later by the
        // GamesChangedEvent handler, which calls loadInstalledGames.
        if (gameManager.isScanned()) {
            loadInstalledGames();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation is stopped and its listener removed first, so no frame-end callback can
        // start another animation during teardown.
        stopAnimation();
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // Cancels the sync started by syncDownloadInfos if it is still pending.
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换时，需要跟新margintop的值
        if (currentOrientation != newConfig.orientation) {
            updateNavigationMargin();
            // Column counts come from integer resources, so each orientation can supply its own
            // values. They are read again here because the orientation has changed.
            oftenColumns = getResources().getInteger(R.integer.babycenter_often_columns);
            latestColumns = getResources().getInteger(R.integer.babycenter_latest_columns);
            categoryColumns = getResources().getInteger(R.integer.babycenter_category_columns);

            // Only the span of the layout manager now attached is changed; the other tab gets its
            // count when showHomeTab builds its manager.
            if (isHomeTab) {
                applySpanCount(oftenColumns);
            } else {
                applySpanCount(categoryColumns);
            }
            // Recorded after the update, so later changes that keep the same orientation skip all
            // of this.
            currentOrientation = newConfig.orientation;
        }
    }

    private void applySpanCount(int count) {
        layoutManager.setSpanCount(count);
        // Only the home adapter is notified; the category adapter is refreshed through setNewData
        // instead.
        refreshAdapter();
    }

    private void initViews() {
        updateNavigationMargin();

        oftenColumns = getResources().getInteger(R.integer.babycenter_often_columns);
        latestColumns = getResources().getInteger(R.integer.babycenter_latest_columns);
        categoryColumns = getResources().getInteger(R.integer.babycenter_category_columns);

        // Fills oftenApps from the database before homeItems is built, because homeItems copies
        // oftenApps after the headers.
        getOftenList();
        homeItems.addAll(buildHeaderItems());
        homeItems.addAll(oftenApps);


        homeAdapter = new BabyCenterHomeAdapter(R.layout.item_babycenter_content, R.layout.babycenter_head, R.layout.activity_babycenter_perger, homeItems);
        // The category adapter starts with no data; categoryApps reaches it through setNewData
        // once a cache or server load finishes.
        categoryAdapter = new BabyCenterCategoryAdapter(R.layout.item_babycenter_contents, null);

        homeAdapter.setActvity(this);

        bindListeners();
        // showHomeTab needs the adapters and column counts set above, and its listeners are
        // already attached at this point.
        showHomeTab(true);
        // Plays the home idle animation with oneShot false, so the view's own looping keeps it
        // running and no restart from the frame-end listener is needed.
        playAnimation("home", false);

        billingHelper = new BillingHelper(this);
        billingHelper.setOnPurchaseListener(this);

        mNumberLoginLayout.setNumberLoginListener(new NumberLoginLayout.NumberLoginListener() {
            @Override
            public void onListener() {

            }

            @Override
            public void onFastTrackListener() {
                // The number login layout reports this action, and it opens the VIP purchase
                // dialog.
                showVipDialog();
            }
        });
    }

    private void updateNavigationMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlnavigation.getLayoutParams();
        // The left margin is the same in both orientations; only the top margin and the background
        // image depend on isPortrait.
        int left = this.getResources().getDimensionPixelSize(R.dimen.babycenter_type_margin);
        int top = 0;

        if (isPortrait()) {
            top = this.getResources().getDimensionPixelSize(R.dimen.babycenter_navigation_margintop_port);
            mIvBabycenter.setImageResource(R.drawable.babycenter_port_bg);
        } else {
            top = this.getResources().getDimensionPixelSize(R.dimen.babycenter_navigation_margintop);
            mIvBabycenter.setImageResource(R.drawable.babycenter_bg);
        }
        // The margins are written into the view's existing LayoutParams object, the one returned
        // above.
        lp.setMargins(left, top, 0, 0);
    }

    private void loadNewestData() {
        // The loading view hides the list until the first cache or server result arrives.
        setLoadingVisible(true);
        String NEWEST_URL = "http://api.kidsgames.example/iwawahome/2babycenter/v0/newest";
        // The server sync and the cache task run side by side; whichever finishes first fills the
        // lists, and a server result cancels the cache task.
        syncDownloadInfos(NEWEST_URL);
        loadTask = new LoadDownloadInfosTask();
        loadTask.execute();
    }

    private void loadInstalledGames() {
        // The map and list are rebuilt from scratch on every call, so packages that are no longer
        // installed drop out.
        gameMap = new HashMap<>();
        gamePackages = new ArrayList<>();
        List<GameInfo> games = gameManager.getInstalledGames();
        if (games != null && games.size() > 0) {
            for (GameInfo g : games) {
                gameMap.put(g.getPackageName(), g);
                gamePackages.add(g.getPackageName());
            }
            // The loading view is hidden only when at least one installed game exists; with none,
            // it stays up until a cache or server result hides it.
            setLoadingVisible(false);
        }
        refreshAdapter();
    }

    private void bindListeners() {
        homeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                DownloadInfo downloadInfo = homeItems.get(position);
                // view type 4 is a section label
                if (4 == downloadInfo.getViewType()) {
                    return;
                }
                // The game is null when the package is not in gameMap, so starGame receives a
                // DownloadInfo without a matching installed game.
                GameInfo game = gameMap.get(downloadInfo.getPackageName());
                starGame(game, downloadInfo);
            }
        });

        homeAdapter.setOnNewGameClickListener(new BaseRecyclerAdapter.OnNewGameClickListener() {
            @Override
            public boolean onAdapterItemLongClick(BaseRecyclerAdapter adapter, View view, int position) {
                // New-game positions index shownNewApps, not homeItems, because these clicks come
                // from inside the home adapter's own section.
                return onAdapterItemLongClickEvent(view, position, shownNewApps);
            }

            @Override
            public void onAdapterItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                onAdapterItemClickEvent(view, position, shownNewApps, new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }

            @Override
            public void onPagerItemClick(View view, int position) {
                // Pager positions index recommendedApps, so the pager must show that list in the
                // same order.
                onAdapterItemClickEvent(view, position, recommendedApps, new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        });

        categoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // The position indexes categoryApps, the list given to the adapter through
                // setNewData.
                openCategoryDetail(position);
            }
        });

        categoryAdapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
                Toast.makeText(BabyCenterActivity.this, "onItemChildClick" + position, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Accepted types are home, game, home_jump_game and game_jump_home; any other type stops the
     * current animation and returns without starting a new one.
     */
    protected void playAnimation(final String pvType, final boolean isOneShot) {
        stopAnimation();
        mFrameAnimationView.stop();
        String[] frameRess = null;
        if ("home".equals(pvType)) {
            frameRess = getResources().getStringArray(R.array.home_animation);
        } else if ("game".equals(pvType)) {
            frameRess = getResources().getStringArray(R.array.game_animation);
        } else if ("home_jump_game".equals(pvType)) {
            frameRess = getResources().getStringArray(R.array.home_jump_game_animation);
        } else if ("game_jump_home".equals(pvType)) {
            frameRess = getResources().getStringArray(R.array.game_jump_home_animation);
        } else {
            return;
        }
        List<String> frameressArray = Arrays.asList(frameRess);
        List<AnimationFrame> items = new ArrayList<AnimationFrame>();
        for (String res : frameressArray) {
            // Each entry in the string array becomes a frame loaded from the babycenter folder and
            // shown for 100 ms.
            items.add(new AnimationFrame("babycenter/" + res, 100));
        }
        mFrameAnimationView.setOneShot(isOneShot);
        mFrameAnimationView.addFrameDrawable(items);

        mFrameAnimationView.setOnFrameListener(new FrameAnimationView.OnFrameListener() {

            @Override
            public void onFrameStart() {
                Log.d("HomeBaseActivity", "帧动画播放开始！");
            }

            @Override
            public void onFrameEnd() {
                // When a one-shot transition ends, the idle animation of the current tab starts.
                // For home, that is "home" with oneShot true, so each end re-enters here and
                // restarts it. For the category tab, that is "game" with oneShot false, left to
                // the view's own looping.
                if (isOneShot) {
                    playAnimation(isHomeTab ? "home" : "game", isHomeTab == true ? true : false);
                }
                Log.d("HomeBaseActivity", "帧动画播放结束！");
            }
        });
        mFrameAnimationView.start();
    }

    @Override
    public void onEventMainThread(GameInstalledEvent event) {
        System.out.println("onEvent: GameInstalledEvent");
        // The download manager is told first, and the installed list is rebuilt only if
        // gameManager now knows the package.
        downloadManager.gameInstalled(event.packageName);
        GameInfo g = gameManager.getGameInfo(event.packageName);
        if (g != null) {
            loadInstalledGames();
        }
    }

    @Override
    public void onEventMainThread(GamesChangedEvent event) {
        System.out.println("onEvent: GameScanCompletedEvent");
        loadInstalledGames();
    }

    @Override
    public void onEventMainThread(GameDeletedEvent event) {
        System.out.println("onEvent: GameDeletedEvent");
        // gameDeleted also clears the package from the often list and the download tasks.
        gameDeleted(event.packageName);
    }

    @Override
    public void onEventMainThread(DownloadFailedEvent event) {
        super.onEventMainThread(event);
        System.out.println("onEvent: DownloadFailedEvent");
        refreshAdapter();
    }

    @Override
    public void onEventMainThread(FileInvalidEvent event) {
        super.onEventMainThread(event);
        System.out.println("onEvent: FileInvalidEvent");
        refreshAdapter();
    }

    @Override
    public void onEventMainThread(StartInstallEvent event) {
        System.out.println("2baby-StartInstallEvent");
        refreshAdapter();
    }

    public void gameDeleted(String packageName) {
        // The steps run in this order: the package's download task is dropped, then the package
        // leaves gameManager, gameMap, gamePackages and the often list, and only then is the list
        // redrawn.
        removeDownloadTask(downloadTaskMap.get(packageName));
        gameManager.removeGame(packageName);
        gameMap.remove(packageName);
        gamePackages.remove(packageName);
        removeFromOftenList(packageName);
        refreshAdapter();
    }

    @Override
    @OnClick({R.id.iv_babycenter, R.id.iv_game_home, R.id.iv_game_category, R.id.iv_game_all_app, R.id.iv_game_vip, R.id.iv_game_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_game_home:
                // Tapping the tab already shown does nothing, so the transition animation plays
                // only on a real switch.
                if (!isHomeTab) {
                    showHomeTab(true);
                    // The transition is one-shot; when it ends, onFrameEnd starts the idle
                    // animation for the tab selected here.
                    playAnimation("game_jump_home", true);
                }
                break;
            case R.id.iv_game_category:
                if (isHomeTab) {
                    showHomeTab(false);
                    playAnimation("home_jump_game", true);
                }
                break;
            case R.id.iv_game_all_app:
                openAllApps();
                break;
            case R.id.iv_game_vip:
                showParentLogin();
                break;
            case R.id.iv_game_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinisheds(boolean failed, String json) {
        // The loading view is hidden even when the sync failed, so a cached result shown earlier
        // stays visible.
        setLoadingVisible(false);
        if (!failed && null != json) {
            // The branch follows the tab shown when the response arrives. A category request
            // answered after the user has gone back to home would therefore be parsed as the home
            // bean.
            if (isHomeTab) {
                BabycenterNewestBean bean = JSON.parseObject(json, BabycenterNewestBean.class);
                if (null != bean) {
                    newApps = bean.getNewApps().getApps();
                    recommendedApps = bean.getRecommendedApps().getApps();
                    shownNewApps = newApps;
                    // The cache task is cancelled and cleared, so the server data stands and any
                    // later cache result is not applied to the lists.
                    loadDownloadInfosTaskCancel();
                    homeAdapter.notifyDataSetChanged();
                    // The raw JSON is saved under the same file name loadDoInBackground reads for
                    // the home tab, so the next launch can show it before the server answers.
                    DownloadInfoCache.saveDownloadInfosToCache(BabyCenterActivity.this, json, "babycenter_home_cache.json");
                }
            } else {
                BabycenterCategoryBean bean = JSON.parseObject(json, BabycenterCategoryBean.class);
                if (null != bean) {
                    categoryApps = bean.getCategoryApps();
                    // categoryApps is kept, so later switches to this tab reuse it without a new
                    // request.
                    categoryAdapter.setNewData(categoryApps);
                    loadDownloadInfosTaskCancel();
                    DownloadInfoCache.saveDownloadInfosToCache(BabyCenterActivity.this, json, "babycenter_game_cache.json");
                }
            }
        }
    }

    /**
     * switch home_btn and category_btn
     */
    public void showHomeTab(boolean home) {
        // The flag is set first because the loads started below, and their callbacks, read it to
        // choose the bean and cache file.
        isHomeTab = home;
        mFlTypeHome.setVisibility(home ? View.VISIBLE : View.GONE);
        mFlTypeCategory.setVisibility(home ? View.GONE : View.VISIBLE);

        // The selected tab's text sits at bottom-center and the other tab's text is centered.
        mBtnGameHome.setGravity(home ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        mBtnGameHome.bringToFront();

        mBtnGameHomeCategory.setGravity(home ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        mBtnGameHome.setSelected(home);
        mBtnGameHomeCategory.setSelected(!home);

        if (home) {
            // A new GridLayoutManager is built on each switch, and the layoutManager field is
            // updated, so applySpanCount always adjusts the manager now attached.
            createLayoutManager(oftenColumns);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(homeAdapter);
        } else {
            createLayoutManager(categoryColumns);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(categoryAdapter);
            // Category data already loaded is reused; only the first switch to this tab fetches
            // it, and it does so with the same sync-plus-cache pair as loadNewestData.
            if (categoryApps != null) {
                categoryAdapter.setNewData(categoryApps);
            } else {
                setLoadingVisible(true);
                String NEWEST_URL = "http://api.kidsgames.example/iwawahome/2babycenter/v0/category";
                syncDownloadInfos(NEWEST_URL);
                loadTask = new LoadDownloadInfosTask();
                loadTask.execute();
            }
        }
    }

    private void createLayoutManager(int spanCount) {
        layoutManager = new GridLayoutManager(this, spanCount);
    }

    public void stopAnimation() {
        mFrameAnimationView.stop();
        // Clearing the listener stops the old animation's end callback from starting an animation
        // after this stop.
        mFrameAnimationView.setOnFrameListener(null);
    }

    public void loadDownloadInfosTaskCancel() {
        if (loadTask != null) {
            // cancel(true) allows the running task to be interrupted, and clearing the field marks
            // that no cache load is pending.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public Object loadDoInBackground() {
        // The cache file matches the one onFinisheds writes for the same tab, and the bean class
        // decides how the cached JSON is read.
        if (isHomeTab) {
            return DownloadInfoCache.getCachedDownloadInfos(BabyCenterActivity.this, BabycenterNewestBean.class,
                    "babycenter_home_cache.json");
        } else {
            return DownloadInfoCache.getCachedDownloadInfos(BabyCenterActivity.this, BabycenterCategoryBean.class,
                    "babycenter_game_cache.json");
        }

    }

    @Override
    public void loadOnPostExecute(Object result) {
        // The branch follows the result's type, not isHomeTab. A null result fails instanceof, is
        // cast to the category bean as null, and the null check then skips it, so the loading view
        // stays up.
        if (result instanceof BabycenterNewestBean) {
            BabycenterNewestBean bean = (BabycenterNewestBean) result;
            if (null != bean) {
                newApps = bean.getNewApps().getApps();
                recommendedApps = bean.getRecommendedApps().getApps();
                shownNewApps = newApps;
                setLoadingVisible(false);
                refreshAdapter();
            }
        } else {
            BabycenterCategoryBean bean = (BabycenterCategoryBean) result;
            if (null != bean) {
                categoryApps = bean.getCategoryApps();
                setLoadingVisible(false);
                categoryAdapter.setNewData(categoryApps);
            }
        }
        // Cleared here as well, so a later loadDownloadInfosTaskCancel has nothing to cancel.
        loadTask = null;
    }

    /**
     * The progress container and the list are always shown one at a time.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            mProgressContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAdapter() {
        if (null != homeAdapter) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds, in order, a recommend label (type 4), an empty type 6 item, and a latest label (type
     * 4). New objects are made on every call, so rebuilding homeItems never reuses old headers.
     */
    private List<DownloadInfo> buildHeaderItems() {
        List<DownloadInfo> items = new ArrayList<>();
        DownloadInfo game_recommend = new DownloadInfo();
        game_recommend.setViewType(4);
        game_recommend.setName(getString(R.string.baby_recommend));
        game_recommend.setIconId(R.drawable.label_01);

        DownloadInfo temp = new DownloadInfo();
        temp.setViewType(6);

        DownloadInfo game_latest = new DownloadInfo();
        game_latest.setViewType(4);
        game_latest.setName(getString(R.string.baby_recent));
        game_latest.setIconId(R.drawable.label_02);

        items.add(game_recommend);
        items.add(temp);
        items.add(game_latest);
        return items;
    }

    public void getOftenList() {
        // The list is cleared first, so repeated calls after saving or deleting a game do not
        // duplicate entries.
        List<BabycenterGame> clist = getDatabase().getBabycenterGame();
        oftenApps.clear();
        if (clist != null) {
            for (BabycenterGame babycenterGame : clist) {
                // Only the package, icon URL, version and SDK fields are copied from each database
                // row.
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setPackageName(babycenterGame.getPackageName());
                downloadInfo.setIconUrl(babycenterGame.getIconUrl());
                downloadInfo.setVersionCode(babycenterGame.getVersionCode());
                downloadInfo.setVersionName(babycenterGame.getVersionName());
                downloadInfo.setMinSdkVersion(babycenterGame.getMinSdkVersion());
                downloadInfo.setMaxSdkVersion(babycenterGame.getMaxSdkVersion());
                downloadInfo.setTargetSdkVersion(babycenterGame.getTargetSdkVersion());

                oftenApps.add(downloadInfo);
            }
        }
    }

    public List<DownloadInfo> getRecommendedInfos() {
        return recommendedApps;
    }

    public List<DownloadInfo> getNewAppInfos() {
        return newApps;
    }

    /**
     * The extra under TAG is a list holding one list that holds the map, so the receiving activity
     * must unwrap two levels to reach it.
     */
    public void putMap(String TAG, Intent intent, Map games) {
        SerializableMap myMap = new SerializableMap();
        myMap.setMap(games);

        List<Map> list = new ArrayList<>();
        list.add(games);

        Bundle bundle = new Bundle();
        ArrayList mAppgroups = new ArrayList<>();
        mAppgroups.add(list);
        bundle.putParcelableArrayList(TAG, mAppgroups);
        intent.putExtras(bundle);
    }

    @Override
    public void saveGameInfo(GameInfo g, DownloadInfo downloadInfo) {
        super.saveGameInfo(g, downloadInfo);
        // After the base class saves the game, the often list and homeItems are rebuilt from the
        // database.
        updataTitle();
    }

    public void updataTitle() {
        getOftenList();
        homeItems.clear();
        homeItems.addAll(buildHeaderItems());
        homeItems.addAll(oftenApps);
        // The refresh is posted to the RecyclerView's queue and runs 100 ms later, after homeItems
        // has been rebuilt.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        }, 100);
    }

    private void removeFromOftenList(String packageName) {
        // Only the first entry with a matching package is removed. homeItems is then rebuilt so it
        // no longer holds that entry.
        for (Iterator<DownloadInfo> it = oftenApps.iterator(); it.hasNext(); ) {
            DownloadInfo info = it.next();
            if (info.getPackageName().equals(packageName)) {
                it.remove();
                break;
            }
        }
        homeItems.clear();
        homeItems.addAll(buildHeaderItems());
        homeItems.addAll(oftenApps);
    }

    private void openAllApps() {
        Intent intent = new Intent(this, BabyCenterAllAppActivity.class);
        putMap("senca.babycenter.intent.extra..BABYCENTER_DOWNLOADTASKMAP", intent, gameMap);
        putMap("senca.babycenter.intent.extra.BABYCENTER_GAMEMAP", intent, downloadTaskMap);

        intent.putStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEPACKAGES", gamePackages);
        intent.putStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_ALL_SKU", ownedSkus);
        // Request code 1060 routes this activity's result to the delete, reload or SKU branch of
        // onActivityResult.
        startActivityForResult(intent, 1060);
    }

    private void openCategoryDetail(int position) {
        Intent intent = new Intent(this, BabyCenterDetailedActivity.class);

        putMap("senca.babycenter.intent.extra..BABYCENTER_DOWNLOADTASKMAP", intent, gameMap);
        putMap("senca.babycenter.intent.extra.BABYCENTER_GAMEMAP", intent, downloadTaskMap);

        // The position indexes categoryApps, so this click needs the category list to be loaded.
        intent.putExtra("senca.babycenter.intent.extra.BABYCENTER_CATEGORY", (Serializable) categoryApps.get(position).getApps());
        intent.putExtra("senca.babycenter.intent.extra.BABYCENTER_CATEGORY_NAME", categoryApps.get(position).getName());
        intent.putStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_GAMEPACKAGES", gamePackages);
        intent.putStringArrayListExtra("senca.babycenter.intent.extra.BABYCENTER_ALL_SKU", ownedSkus);
        startActivityForResult(intent, 1060);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1031 belongs to billing. When the helper is missing, throws, or does not
        // handle the result, the base class gets it instead.
        if (requestCode == 1031) {
            if (billingHelper == null) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                boolean handled = false;
                try {
                    handled = billingHelper.handleActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
                }

                if (!handled) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1060) {
            // Result codes from the opened activities: 1061 carries a deleted package, 1062 asks
            // for a reload of installed games and the often list, and 1063 carries a newly bought
            // SKU.
            if (resultCode == 1061) {
                gameDeleted(data.getStringExtra("gamepackage"));
            } else if (resultCode == 1062) {
                loadInstalledGames();
                updataTitle();
            } else if (resultCode == 1063) {
                ownedSkus.add(data.getStringExtra("sku"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onQueryInventoryFinished(Inventory inventory) {
        if (inventory != null) {
            // The owned list is replaced with the inventory's list, and an open VIP dialog
            // relabels its button from it.
            ownedSkus = inventory.getAllOwnedSkus();
            if (vipDialog != null) {
                vipDialog.updateVip(ownedSkus);
            }
        }
    }

    @Override
    public void onSetupFinished(PurchaseResult result) {

    }

    @Override
    public void onFindPurchase(Purchase purchase) {

    }

    @Override
    public void onNotFindPurchase(Purchase purchase) {

    }

    @Override
    public void onPurchaseFinished(PurchaseResult result, Purchase info) {
        // A failure, a missing purchase or an empty SKU is treated as an error.
        if (result.isFailure() || info == null || TextUtils.isEmpty(info.getSku())) {
            // -1005: the user cancelled the purchase
            if (result.getResponse() == -1005) {
                return;
            }
            Toast.makeText(BabyCenterActivity.this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
        } else if (info.getSku().equals(pendingSku)) {
            ownedSkus.add(info.getSku());
            if (vipDialog != null) {
                vipDialog.updateVip(ownedSkus);
            }
        }
    }

    public void purchaseSku(String sku) {
        try {
            // pendingSku is stored before the purchase starts, so onPurchaseFinished can match the
            // result to it. Any exception, including one from a missing helper, shows the
            // cannot-purchase toast.
            pendingSku = sku;
            billingHelper.purchase(pendingSku);
        } catch (Exception e) {
            Toast.makeText(BabyCenterActivity.this, R.string.cant_make_purchases, Toast.LENGTH_SHORT).show();
        }
    }

    public void showVipDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A dialog already shown under this tag is removed in the same transaction before the new
        // one is added.
        Fragment prev = getFragmentManager().findFragmentByTag("delete-dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog by popping this transaction.
        ft.addToBackStack(null);

        VipDialog df = VipDialog.newInstance(ownedSkus);
        df.setCancelable(true);
        df.setVipClickListener(new VipPurchaseListener() {
            @Override
            public void purchase(String sku) {
                purchaseSku(sku);
            }

        });

        df.show(ft, "delete-dialog");
        // The reference is kept so inventory and purchase callbacks can update the button label of
        // this dialog.
        vipDialog = df;
    }

    /**
     * Lets the dialog pass the chosen SKU back to the activity without holding a reference to it.
     */
    public interface VipPurchaseListener {
        void purchase(String sku);
    }

    public static class VipDialog extends BaseDialogFragment {
        public VipPurchaseListener vipClickListener;
        private Button vipButton;


        /**
         * The owned SKUs go into the fragment arguments, so onCreateView reads them there.
         */
        public static VipDialog newInstance(ArrayList<String> AllOwnedSkus) {
            VipDialog f = new VipDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("AllOwnedSkus", AllOwnedSkus);
            f.setArguments(args);
            return f;
        }

        public void setVipClickListener(VipPurchaseListener listener) {
            this.vipClickListener = listener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View v = inflater.inflate(R.layout.include_babycenter_vip, container, false);
            ArrayList<String> allOwnedSkus = getArguments().getStringArrayList("AllOwnedSkus");

            vipButton = v.findViewById(R.id.btn_vip_day);
            // The button label depends on whether the fixed SKU is already owned.
            updateVip(allOwnedSkus);

            vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button always requests the same SKU, the one updateVip checks.
                    vipClickListener.purchase("iwawahome.2baby.no_more_ads");
                }
            });
            return v;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The retained fragment instance is kept across configuration changes instead of being
            // recreated.
            setRetainInstance(true);
            return dialog;
        }

        public void updateVip(ArrayList<String> allOwnedSkus) {
            if (allOwnedSkus != null) {
                // A null list leaves the label unchanged; otherwise it shows the purchased text
                // when the fixed SKU is owned and the remove-ads text when it is not.
                vipButton.setText(getString(allOwnedSkus.contains("iwawahome.2baby.no_more_ads") ? R.string.baby_vip_product_purchased_button : R.string.baby_vip_product_removeads_button));
            }
        }
    }

    private void showParentLogin() {
        // Asks for the parent role with a numeric password; the listener set in initViews handles
        // only the fast-track action, which opens the VIP dialog.
        mNumberLoginLayout.show(Role.PARENT.toString(), null, PasswordType.NUMBER.toString(),
                false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open login layout and only leaves the activity when no layout is
        // shown.
        if (mNumberLoginLayout.isShowing()) {
            mNumberLoginLayout.hide();
        } else {
            super.onBackPressed();
        }
    }


}
